/*
 * Fills the Dagger-injected fields of PayWithInvoiceTask. attach asks the Linker for bindings of
 * PosEngine, ServerCommunication and the members of PosAsyncTask. injectMembers reads the two
 * services into the task's fields and then lets the superclass binding fill the inherited fields.
 * getDependencies reports all three bindings to the graph. attach must run before the other two
 * methods, because the binding fields stay null until it does.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding for {@link com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask}.
 */
public final class PayWithInvoiceTask$$InjectAdapter extends Binding<com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask> implements MembersInjector<com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask> {
    private Binding engineBinding;
    private Binding serverCommunicationBinding;
    private Binding superMembersBinding;

    /* Creates the members-only binding */
    public PayWithInvoiceTask$$InjectAdapter() {
        // The null provide key registers no way to create a task through Dagger, only member
        // injection, so callers build the task with its constructor. The false flag marks the
        // binding as not a singleton.
        super(null, "members/com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask", false, com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask.class);
    }

    /* JSR330 DI internal - dependency injection method */
    @Override
    public void injectMembers(PayWithInvoiceTask object) {
        object.posEngine = (PosEngine) engineBinding.get();
        object.serverCommunication = (ServerCommunication) serverCommunicationBinding.get();
        // The subclass fields are set first, then the PosAsyncTask fields through the members
        // binding requested in attach.
        superMembersBinding.injectMembers(object);
    }

    /* JSR330 DI internal - attaches the binding to the global Dependency Injector */
    @Override
    public void attach(Linker linker) {
        engineBinding = (Binding) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithInvoiceTask.class, PayWithInvoiceTask$$InjectAdapter.class.getClassLoader());
        serverCommunicationBinding = (Binding) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", PayWithInvoiceTask.class, PayWithInvoiceTask$$InjectAdapter.class.getClassLoader());
        // The false argument accepts a PosAsyncTask without injectable members of its own.
        superMembersBinding = (Binding) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PayWithInvoiceTask.class, PayWithInvoiceTask$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /* JSR330 DI internal - collects the binding's dependencies */
    @Override
    public void getDependencies(Set get, Set injectMembers) {
        // All three go into the members set and none into the get set, because this binding only
        // injects members and never provides instances.
        injectMembers.add(engineBinding);
        injectMembers.add(serverCommunicationBinding);
        injectMembers.add(superMembersBinding);
    }

}
