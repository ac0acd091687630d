/*
 * Supplies ServerCommunicationSwitch instances to a Dagger object graph. get uses the no-argument
 * constructor, then injectMembers sets the context and the three backend implementations. Since
 * every dependency is a field, getDependencies puts all four bindings in the members set and none
 * in the constructor set.
 */
package com.lorbedex.oos.pos.comm;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ServerCommunicationSwitch}, injecting its fields.
 */
public final class ServerCommunicationSwitch$$InjectAdapter extends Binding<ServerCommunicationSwitch> implements Provider<ServerCommunicationSwitch>, MembersInjector<ServerCommunicationSwitch> {
    private Binding contextBinding;
    private Binding httpServerCommunicationBinding;
    private Binding localFileServerCommunicationBinding;
    private Binding unitTestServerCommunicationBinding;

    public ServerCommunicationSwitch$$InjectAdapter() {
        // The third argument flags the binding as a singleton, matching the @Singleton annotation
        // on ServerCommunicationSwitch.
        super("com.lorbedex.oos.pos.comm.ServerCommunicationSwitch", "members/com.lorbedex.oos.pos.comm.ServerCommunicationSwitch", true, ServerCommunicationSwitch.class);
    }

    @Override
    public ServerCommunicationSwitch get() {
        ServerCommunicationSwitch result = new ServerCommunicationSwitch();
        injectMembers(result);
        return result;
    }

    @Override
    public void attach(Linker linker) {
        // Each binding is resolved by its plain class name with no qualifier; attach must run
        // before get or injectMembers reads these fields.
        contextBinding = linker.requestBinding("android.content.Context", ServerCommunicationSwitch.class, getClass().getClassLoader());
        httpServerCommunicationBinding = linker.requestBinding("com.lorbedex.oos.pos.comm.HttpServerCommunication", ServerCommunicationSwitch.class, getClass().getClassLoader());
        localFileServerCommunicationBinding = linker.requestBinding("com.lorbedex.oos.pos.comm.LocalFileServerCommunication", ServerCommunicationSwitch.class, getClass().getClassLoader());
        unitTestServerCommunicationBinding = linker.requestBinding("com.lorbedex.oos.pos.comm.UnitTestServerCommunication", ServerCommunicationSwitch.class, getClass().getClassLoader());
    }

    @Override
    public void injectMembers(ServerCommunicationSwitch object) {
        // The fields are assigned in place, so the injected class must keep them non-private and
        // in this package.
        object.context = (Context) contextBinding.get();
        object.httpServerCommunication = (HttpServerCommunication) httpServerCommunicationBinding.get();
        object.localFileServerCommunication = (LocalFileServerCommunication) localFileServerCommunicationBinding.get();
        object.unitTestServerCommunication = (UnitTestServerCommunication) unitTestServerCommunicationBinding.get();
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(contextBinding);
        injectMembersBindings.add(httpServerCommunicationBinding);
        injectMembersBindings.add(localFileServerCommunicationBinding);
        injectMembersBindings.add(unitTestServerCommunicationBinding);
    }
}
