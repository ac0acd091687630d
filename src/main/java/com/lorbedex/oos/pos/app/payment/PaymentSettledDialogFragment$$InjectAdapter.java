/*
 * Lets the dependency-injection linker create and fill PaymentSettledDialogFragment. The linker
 * first calls attach, which resolves one binding for each injected field. After that, get or
 * injectMembers reads each binding and assigns the result to the fragment's package-visible field.
 * getDependencies reports those same bindings so the graph can be checked, which means attach must
 * have run before any of the other methods.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.lorbedex.oos.pos.app.payment.PaymentSettledDialogFragment
 */
public final class PaymentSettledDialogFragment$$InjectAdapter extends Binding<PaymentSettledDialogFragment> implements Provider<PaymentSettledDialogFragment>, MembersInjector<PaymentSettledDialogFragment> {
    /**
     * Raw binding for one injected field. It stays null until attach runs, and injectMembers casts
     * its value back to the field's type.
     */
    private Binding configManagerBinding;

    private Binding tseServiceBinding;

    private Binding eBillServiceBinding;

    private Binding posEngineBinding;

    private Binding serverCommunicationBinding;

    public PaymentSettledDialogFragment$$InjectAdapter() {
        // Registers a provide key and a members key for the fragment. The false argument marks it
        // as not a singleton, so each call to get builds a new fragment.
        super("com.lorbedex.oos.pos.app.payment.PaymentSettledDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PaymentSettledDialogFragment", false, PaymentSettledDialogFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name of a field, and each lookup uses this
        // adapter's class loader.
        configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PaymentSettledDialogFragment.class, getClass().getClassLoader());
        tseServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PaymentSettledDialogFragment.class, getClass().getClassLoader());
        eBillServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.app.service.EBillService", PaymentSettledDialogFragment.class, getClass().getClassLoader());
        posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PaymentSettledDialogFragment.class, getClass().getClassLoader());
        serverCommunicationBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", PaymentSettledDialogFragment.class, getClass().getClassLoader());
    }

    @Override
    public PaymentSettledDialogFragment get() {
        // Uses the no-argument constructor, then fills the fields exactly as a direct
        // injectMembers call would.
        PaymentSettledDialogFragment result = new PaymentSettledDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentSettledDialogFragment object) {
        object.configManager = (ConfigManager) configManagerBinding.get();
        object.tseService = (TseService) tseServiceBinding.get();
        object.eBillService = (EBillService) eBillServiceBinding.get();
        object.posEngine = (PosEngine) posEngineBinding.get();
        object.serverCommunication = (ServerCommunication) serverCommunicationBinding.get();
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into the members set only. getBindings stays empty because the
        // constructor takes no injected arguments.
        injectMembersBindings.add(configManagerBinding);
        injectMembersBindings.add(tseServiceBinding);
        injectMembersBindings.add(eBillServiceBinding);
        injectMembersBindings.add(posEngineBinding);
        injectMembersBindings.add(serverCommunicationBinding);
    }

}
