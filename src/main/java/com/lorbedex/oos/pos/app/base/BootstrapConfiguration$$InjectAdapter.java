/*
 * A Dagger binding that registers keys for BootstrapConfiguration and, on each get() call, returns
 * a new instance built with the no-argument constructor. The false passed to the superclass marks
 * the binding as not a singleton.
 */
package com.lorbedex.oos.pos.app.base;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BootstrapConfiguration$$InjectAdapter extends Binding<BootstrapConfiguration> implements Provider<BootstrapConfiguration> {

    public BootstrapConfiguration$$InjectAdapter() {
        super("com.lorbedex.oos.pos.app.base.BootstrapConfiguration", "members/com.lorbedex.oos.pos.app.base.BootstrapConfiguration", false,
                BootstrapConfiguration.class);
    }

    @Override
    public BootstrapConfiguration get() {
        return new BootstrapConfiguration();
    }

}
