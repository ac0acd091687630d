/*
 * Creates SaleBillFooterFragment instances for Dagger and fills their injected fields. The linker
 * calls attach first, which resolves bindings for Context, TseService, EBillService and the
 * members of PosEngineListenerFragment. getDependencies then reports those bindings back to the
 * linker. get builds a fragment with its no-argument constructor and passes it to injectMembers,
 * which sets this class's three fields and then lets the supertype binding fill the inherited
 * ones.
 */
package com.lorbedex.oos.pos.app.sale;

import android.content.Context;

import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SaleBillFooterFragment>} implementation which satisfies
 * Dagger's required API contracts.
 * <p>
 * <b>Note:</b> This class was generated. To make changes, update the Java
 * source  at SaleBillFooterFragment, and regenerate
 * using the Dagger code generator.
 */
public final class SaleBillFooterFragment$$InjectAdapter extends Binding<SaleBillFooterFragment> implements Provider<SaleBillFooterFragment>, MembersInjector<SaleBillFooterFragment> {
    /**
     * Each binding field stays null until attach runs; get and injectMembers dereference them, so
     * the linker must call attach first.
     */
    private Binding<Context> context;
    private Binding<TseService> tseService;
    private Binding<EBillService> eBillService;
    private Binding<PosEngineListenerFragment> supertype;

    public SaleBillFooterFragment$$InjectAdapter() {
        // The adapter registers under the plain type key for get() and under the members/ key for
        // injectMembers. NOT_SINGLETON means each get() builds a new fragment.
        super("com.lorbedex.oos.pos.app.sale.SaleBillFooterFragment", "members/com.lorbedex.oos.pos.app.sale.SaleBillFooterFragment", NOT_SINGLETON, SaleBillFooterFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        context = (Binding<Context>)linker.requestBinding("android.content.Context", SaleBillFooterFragment.class, getClass().getClassLoader());
        tseService = (Binding<TseService>)linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", SaleBillFooterFragment.class, getClass().getClassLoader());
        eBillService = (Binding<EBillService>)linker.requestBinding("com.lorbedex.oos.pos.app.service.EBillService", SaleBillFooterFragment.class, getClass().getClassLoader());
        // The supertype is requested by its members/ key, so fields declared on
        // PosEngineListenerFragment are filled by that class's own binding rather than here.
        supertype = (Binding<PosEngineListenerFragment>)linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosEngineListenerFragment", SaleBillFooterFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings go into the members set and none into getBindings, because get() only
        // calls the no-argument constructor and every dependency is a field.
        injectMembersBindings.add(context);
        injectMembersBindings.add(tseService);
        injectMembersBindings.add(eBillService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SaleBillFooterFragment get() {
        SaleBillFooterFragment result = new SaleBillFooterFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SaleBillFooterFragment object) {
        // This class's three fields are set first; supertype.injectMembers then fills the
        // inherited fields on the same object.
        object.context = context.get();
        object.tseService = tseService.get();
        object.eBillService = eBillService.get();
        supertype.injectMembers(object);
    }

}
