/*
 * Lets Dagger build a PaymentPreviewHandler and fill its injected fields: attach resolves a
 * ConfigManager binding and the members binding of PaymentComponentHandler, get creates the
 * handler with its no-argument constructor, and injectMembers sets configManager before handing
 * the object to the superclass binding. attach must come first, since the binding fields are null
 * until it runs.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects {@link PaymentPreviewHandler}.
 */
public final class PaymentPreviewHandler$$InjectAdapter extends Binding<PaymentPreviewHandler> implements Provider<PaymentPreviewHandler>, MembersInjector<PaymentPreviewHandler> {
    private Binding<ConfigManager> configManager;
    private Binding<PaymentComponentHandler> supertype;

    public PaymentPreviewHandler$$InjectAdapter() {
        // Not a singleton, so each get yields a new handler; the "members/" key serves field
        // injection of an existing instance.
        super("com.lorbedex.oos.pos.app.payment.PaymentPreviewHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentPreviewHandler", false, PaymentPreviewHandler.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PaymentPreviewHandler.class, PaymentPreviewHandler$$InjectAdapter.class.getClassLoader());
        supertype = (Binding<PaymentComponentHandler>) linker.requestBinding("members/com.lorbedex.oos.pos.app.payment.PaymentComponentHandler",PaymentPreviewHandler.class, PaymentPreviewHandler$$InjectAdapter.class.getClassLoader(),false,true);
    }

    @Override
    public void getDependencies(java.util.Set<dagger.internal.Binding<?>> get, java.util.Set<dagger.internal.Binding<?>> injectMembers) {
        // Both go to the members set and the get set stays empty, as construction needs no
        // arguments.
        injectMembers.add(configManager);
        injectMembers.add(supertype);
    }

    @Override
    public PaymentPreviewHandler get() {
        PaymentPreviewHandler result = new PaymentPreviewHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentPreviewHandler object) {
        object.configManager = configManager.get();
        supertype.injectMembers(object);
    }
}
