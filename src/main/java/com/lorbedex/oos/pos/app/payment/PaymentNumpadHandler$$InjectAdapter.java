/*
 * Lets Dagger build a PaymentNumpadHandler and fill its injected fields. attach resolves bindings
 * for PosEngine, ConfigManager and the members of PaymentComponentHandler, and getDependencies
 * reports them. get constructs the handler with its no-argument constructor and hands it to
 * injectMembers, which sets the two own fields and then lets the superclass binding inject the
 * inherited ones. attach must run before get or injectMembers, since the three binding fields stay
 * null until then.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects {@link PaymentNumpadHandler}.
 */
public final class PaymentNumpadHandler$$InjectAdapter extends Binding<PaymentNumpadHandler> implements Provider<PaymentNumpadHandler>, MembersInjector<PaymentNumpadHandler> {
    private Binding<PosEngine> posEngine;
    private Binding<ConfigManager> configManager;
    private Binding<PaymentComponentHandler> supertype;

    public PaymentNumpadHandler$$InjectAdapter() {
        // The first key serves providing new instances and the "members/" key serves field
        // injection into an existing one; false marks the binding as not a singleton, so each get
        // returns a new handler.
        super("com.lorbedex.oos.pos.app.payment.PaymentNumpadHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentNumpadHandler", false, PaymentNumpadHandler.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PaymentNumpadHandler.class, PaymentNumpadHandler$$InjectAdapter.class.getClassLoader());
        configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PaymentNumpadHandler.class, PaymentNumpadHandler$$InjectAdapter.class.getClassLoader());
        supertype = (Binding<PaymentComponentHandler>) linker.requestBinding("members/com.lorbedex.oos.pos.app.payment.PaymentComponentHandler",PaymentNumpadHandler.class, PaymentNumpadHandler$$InjectAdapter.class.getClassLoader(),false,true);
    }

    @Override
    public void getDependencies(java.util.Set<dagger.internal.Binding<?>> get, java.util.Set<dagger.internal.Binding<?>> injectMembers) {
        injectMembers.add(posEngine);
        injectMembers.add(configManager);
        injectMembers.add(supertype);
    }

    @Override
    public PaymentNumpadHandler get() {
        PaymentNumpadHandler result = new PaymentNumpadHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentNumpadHandler object) {
        object.posEngine = posEngine.get();
        object.configManager = configManager.get();
        supertype.injectMembers(object);
    }
}
