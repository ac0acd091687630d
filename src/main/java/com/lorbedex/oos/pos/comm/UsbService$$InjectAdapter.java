/*
 * Dagger binding that builds UsbService from an injected Context. The true flag marks it as a
 * singleton binding. attach() must resolve the Context binding before get() can construct the
 * service.
 */
package com.lorbedex.oos.pos.comm;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UsbService$$InjectAdapter extends Binding<UsbService> implements Provider<UsbService> {
    private Binding<Context> contextBinding;

    public UsbService$$InjectAdapter() {
        super("com.lorbedex.oos.pos.comm.UsbService", "members/com.lorbedex.oos.pos.comm.UsbService", true, com.lorbedex.oos.pos.comm.UsbService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Looked up by the key "android.content.Context", so some module must provide that type.
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", com.lorbedex.oos.pos.comm.UsbService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Needed for construction, so it goes into the get-bindings set rather than the members
        // set.
        getBindings.add(contextBinding);
    }

    @Override
    public UsbService get() {
        // Dagger's singleton handling keeps the result, so this constructor call runs once per
        // graph.
        return new UsbService(contextBinding.get());
    }
}
