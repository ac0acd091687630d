/*
 * Lets Dagger build a PaymentSalesTypeHandler: attach resolves the PosEngine binding and the
 * members binding of PaymentComponentHandler, get constructs the handler with its no-argument
 * constructor, and injectMembers sets posEngine and then lets the superclass binding inject the
 * inherited fields. Calling get or injectMembers before attach would dereference null bindings.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects {@link PaymentSalesTypeHandler}.
 */
public final class PaymentSalesTypeHandler$$InjectAdapter extends Binding<PaymentSalesTypeHandler> implements Provider<PaymentSalesTypeHandler>, MembersInjector<PaymentSalesTypeHandler> {
    private Binding<PosEngine> posEngine;
    private Binding<PaymentComponentHandler> supertype;

    public PaymentSalesTypeHandler$$InjectAdapter() {
        // false marks the binding as not a singleton, so each get returns a new handler; the
        // second key serves field injection into an existing instance.
        super("com.lorbedex.oos.pos.app.payment.PaymentSalesTypeHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentSalesTypeHandler", false, PaymentSalesTypeHandler.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PaymentSalesTypeHandler.class, PaymentSalesTypeHandler$$InjectAdapter.class.getClassLoader());
        supertype = (Binding<PaymentComponentHandler>) linker.requestBinding("members/com.lorbedex.oos.pos.app.payment.PaymentComponentHandler",PaymentSalesTypeHandler.class, PaymentSalesTypeHandler$$InjectAdapter.class.getClassLoader(),false,true);
    }

    @Override
    public void getDependencies(java.util.Set<dagger.internal.Binding<?>> get, java.util.Set<dagger.internal.Binding<?>> injectMembers) {
        // The get set stays empty because the constructor takes no arguments.
        injectMembers.add(posEngine);
        injectMembers.add(supertype);
    }

    @Override
    public PaymentSalesTypeHandler get() {
        PaymentSalesTypeHandler result = new PaymentSalesTypeHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentSalesTypeHandler object) {
        object.posEngine = posEngine.get();
        supertype.injectMembers(object);
    }
}
