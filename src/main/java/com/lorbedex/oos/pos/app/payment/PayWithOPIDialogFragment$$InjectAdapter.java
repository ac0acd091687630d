/*
 * Lets Dagger both create and inject a PayWithOPIDialogFragment. attach resolves bindings for
 * PosEngine, ConfigManager, CardPaymentOPIService and the PosDialogFragment members. get builds a
 * fragment with the no-argument constructor and passes it through injectMembers. injectMembers
 * sets the three service fields and then delegates inherited fields to the superclass binding.
 * attach must run before get, injectMembers or getDependencies, because until then the binding
 * fields are null and those calls would fail.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for {@link com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment}.
 */
public final class PayWithOPIDialogFragment$$InjectAdapter extends Binding<com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment> implements Provider<com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment>, MembersInjector<com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment> {
    private Binding engineBinding;
    private Binding configManagerBinding;
    private Binding cardPaymentServiceBinding;
    private Binding superMembersBinding;

    /* Creates the provider and members binding */
    public PayWithOPIDialogFragment$$InjectAdapter() {
        // Both a provide key and a members key are given, so the fragment can be requested as an
        // instance or have only its fields injected. The false flag means each get returns a new
        // fragment.
        super("com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment", false, com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment.class);
    }

    /* JSR330 DI internal - Creates the associated return type */
    @Override
    public com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment get() {
        // The fragment built here has no arguments bundle. Only the newCardInstance,
        // newPaymentInstance and newPostVoidInstance factories set mode, amount and bill id, which
        // onCreateDialog and onStart read.
        final com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment result = new com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment();
        injectMembers(result);
        return result;
    }

    /* JSR330 DI internal - attaches the binding to the global Dependency Injector */
    @Override
    public void attach(Linker linker) {
        engineBinding = (Binding) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithOPIDialogFragment.class, PayWithOPIDialogFragment$$InjectAdapter.class.getClassLoader());
        configManagerBinding = (Binding) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithOPIDialogFragment.class, PayWithOPIDialogFragment$$InjectAdapter.class.getClassLoader());
        cardPaymentServiceBinding = (Binding) linker.requestBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService", PayWithOPIDialogFragment.class, PayWithOPIDialogFragment$$InjectAdapter.class.getClassLoader());
        // The false argument tolerates a PosDialogFragment that declares no injectable members.
        superMembersBinding = (Binding) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", PayWithOPIDialogFragment.class, PayWithOPIDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /* JSR330 DI internal - dependency injection method */
    @Override
    public void injectMembers(PayWithOPIDialogFragment object) {
        object.posEngine = (PosEngine) engineBinding.get();
        object.configManager = (ConfigManager) configManagerBinding.get();
        object.cardPaymentService = (CardPaymentOPIService) cardPaymentServiceBinding.get();
        // The fragment's own fields are set before the superclass members are injected.
        superMembersBinding.injectMembers(object);
    }

    /* JSR330 DI internal - collects the binding's dependencies */
    @Override
    public void getDependencies(Set get, Set injectMembers) {
        // All bindings are reported as members dependencies, and the get set is left empty,
        // because get only calls the constructor, which needs nothing injected.
        injectMembers.add(engineBinding);
        injectMembers.add(configManagerBinding);
        injectMembers.add(cardPaymentServiceBinding);
        injectMembers.add(superMembersBinding);
    }

}
