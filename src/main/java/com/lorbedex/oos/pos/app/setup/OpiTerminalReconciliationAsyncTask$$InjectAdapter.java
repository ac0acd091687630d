/*
 * Provides Dagger 1 member injection for OpiTerminalReconciliationAsyncTask. attach obtains
 * bindings for PosManager, CardPaymentOPIService and the PosAsyncTask members from the Linker.
 * injectMembers copies the first two into the task's fields and then lets the supertype binding
 * inject its own members. getDependencies adds all three to the member-injection set, and calling
 * injectMembers before attach would dereference null bindings.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OpiTerminalReconciliationAsyncTask$$InjectAdapter extends Binding<OpiTerminalReconciliationAsyncTask> implements MembersInjector<OpiTerminalReconciliationAsyncTask> {
    private Binding posManagerBinding;
    private Binding cardPaymentServiceBinding;
    private Binding membersBinding;

    public OpiTerminalReconciliationAsyncTask$$InjectAdapter() {
        // The members/ key with a null provide key means the binding only injects into existing
        // task objects and never constructs them. False marks it unscoped.
        super(null, "members/com.lorbedex.oos.pos.app.setup.OpiTerminalReconciliationAsyncTask", false, OpiTerminalReconciliationAsyncTask.class);
    }

    @Override
    public void injectMembers(OpiTerminalReconciliationAsyncTask opiTerminalReconciliationAsyncTask) {
        opiTerminalReconciliationAsyncTask.posManager = (PosManager) posManagerBinding.get();
        opiTerminalReconciliationAsyncTask.cardPaymentService = (CardPaymentOPIService) cardPaymentServiceBinding.get();
        membersBinding.injectMembers(opiTerminalReconciliationAsyncTask);
    }

    @Override
    public void attach(Linker linker) {
        posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", OpiTerminalReconciliationAsyncTask.class, OpiTerminalReconciliationAsyncTask$$InjectAdapter.class.getClassLoader());
        cardPaymentServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService", OpiTerminalReconciliationAsyncTask.class, OpiTerminalReconciliationAsyncTask$$InjectAdapter.class.getClassLoader());
        // Linking the PosAsyncTask members binding lets fields inherited from that class be
        // injected too. injectMembers does this last.
        membersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", OpiTerminalReconciliationAsyncTask.class, OpiTerminalReconciliationAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set getBindings, Set injectMembersBindings) {
        injectMembersBindings.add(posManagerBinding);
        injectMembersBindings.add(cardPaymentServiceBinding);
        injectMembersBindings.add(membersBinding);
    }
}
