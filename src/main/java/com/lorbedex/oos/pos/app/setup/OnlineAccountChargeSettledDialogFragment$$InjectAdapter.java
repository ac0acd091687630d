/*
 * Supplies OnlineAccountChargeSettledDialogFragment instances to Dagger's object graph and fills
 * their six @Inject fields. The linker calls attach first, which resolves one binding per field by
 * its type key. get and injectMembers then read those bindings, so calling either before attach
 * finds null fields. getDependencies reports the same six bindings so the graph can validate and
 * link them. get builds the fragment with its no-argument constructor and then hands it to
 * injectMembers, so both paths set the same fields.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code OnlineAccountChargeSettledDialogFragment}'s members.
 */
public final class OnlineAccountChargeSettledDialogFragment$$InjectAdapter
        extends Binding<OnlineAccountChargeSettledDialogFragment>
        implements Provider<OnlineAccountChargeSettledDialogFragment>, MembersInjector<OnlineAccountChargeSettledDialogFragment> {

    /**
     * Raw bindings for the fragment's injected fields, null until attach runs; each is cast to its
     * field type when read in injectMembers.
     */
    private Binding configManagerBinding;
    private Binding posManagerBinding;
    private Binding transactionHeaderDaoBinding;
    private Binding payterminalReceiptsDaoBinding;
    private Binding tseSignatureDaoBinding;
    private Binding tseServiceBinding;

    public OnlineAccountChargeSettledDialogFragment$$InjectAdapter() {
        // Registers the provide key and the members-injection key for the fragment. false marks
        // the binding as not a singleton, so every get() returns a new fragment, and the fragment
        // class is named as the requiring object.
        super("com.lorbedex.oos.pos.app.setup.OnlineAccountChargeSettledDialogFragment",
                "members/com.lorbedex.oos.pos.app.setup.OnlineAccountChargeSettledDialogFragment",
                false, OnlineAccountChargeSettledDialogFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {

        // Each request uses the dependency's fully qualified type name as its key and names the
        // fragment as the requester; the class loader is the one that loaded this adapter.
        configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", OnlineAccountChargeSettledDialogFragment.class, OnlineAccountChargeSettledDialogFragment$$InjectAdapter.class.getClassLoader());
        posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", OnlineAccountChargeSettledDialogFragment.class, OnlineAccountChargeSettledDialogFragment$$InjectAdapter.class.getClassLoader());
        transactionHeaderDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", OnlineAccountChargeSettledDialogFragment.class, OnlineAccountChargeSettledDialogFragment$$InjectAdapter.class.getClassLoader());
        payterminalReceiptsDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao", OnlineAccountChargeSettledDialogFragment.class, OnlineAccountChargeSettledDialogFragment$$InjectAdapter.class.getClassLoader());
        tseSignatureDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", OnlineAccountChargeSettledDialogFragment.class, OnlineAccountChargeSettledDialogFragment$$InjectAdapter.class.getClassLoader());
        tseServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", OnlineAccountChargeSettledDialogFragment.class, OnlineAccountChargeSettledDialogFragment$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public OnlineAccountChargeSettledDialogFragment get() {
        OnlineAccountChargeSettledDialogFragment result = new OnlineAccountChargeSettledDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OnlineAccountChargeSettledDialogFragment object) {
        // Assigns straight to the fragment's package-visible fields, so this adapter must stay in
        // the fragment's package; each field receives whatever instance its binding provides.
        object.configManager = (ConfigManager) configManagerBinding.get();
        object.posManager = (PosManager) posManagerBinding.get();
        object.transactionHeaderDao = (TransactionHeaderDao) transactionHeaderDaoBinding.get();
        object.payterminalReceiptsDao = (PayterminalReceiptsDao) payterminalReceiptsDaoBinding.get();
        object.tseSignatureDao = (TseSignatureDao) tseSignatureDaoBinding.get();
        object.tseService = (TseService) tseServiceBinding.get();
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go to the members-injection set and none to getBindings, because the fragment's
        // constructor takes no arguments.
        injectMembersBindings.add(configManagerBinding);
        injectMembersBindings.add(posManagerBinding);
        injectMembersBindings.add(transactionHeaderDaoBinding);
        injectMembersBindings.add(payterminalReceiptsDaoBinding);
        injectMembersBindings.add(tseSignatureDaoBinding);
        injectMembersBindings.add(tseServiceBinding);


    }
}
