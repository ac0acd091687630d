/*
 * Fills the injected fields of ChargeOnlineAccountTask objects that callers construct with their
 * own arguments. Because the provide key is null, this binding never builds a task itself. attach
 * requests the ServerCommunication binding and the PosAsyncTask members binding, and must run
 * before injectMembers. injectMembers sets serverCommunication, then lets the superclass binding
 * fill the inherited fields, and getDependencies reports both bindings.
 */
package com.lorbedex.oos.pos.app.setup;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger injection adapter.
 */
public final class ChargeOnlineAccountTask$$InjectAdapter extends Binding<com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask> implements MembersInjector<com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask> {
    private Binding<com.lorbedex.oos.comm.common.ServerCommunication> serverCommunication;
    private Binding<com.lorbedex.oos.pos.app.base.PosAsyncTask<java.lang.Void, java.lang.Void, com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData>> supertype;

    public ChargeOnlineAccountTask$$InjectAdapter() {
        super(null, "members/com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask", false, com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask.class);
    }

    @Override
    public void attach(Linker linker) {
        serverCommunication = (Binding<com.lorbedex.oos.comm.common.ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask.class, getClass().getClassLoader());
        // The trailing flags allow PosAsyncTask to have no injected fields of its own.
        supertype = (Binding<com.lorbedex.oos.pos.app.base.PosAsyncTask<java.lang.Void, java.lang.Void, com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData>>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
        // Both bindings go into the second set; the first set is left unchanged.
        injectTypeBindings.add(serverCommunication);
        injectTypeBindings.add(supertype);
    }

    @Override
    public void injectMembers(com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask object) {
        object.serverCommunication = serverCommunication.get();
        // The subclass field is set before the superclass fields are filled.
        supertype.injectMembers(object);
    }

}
