/*
 * Dagger binding for UnitTestServerCommunication, providing new instances without scoping. Its own
 * fields need no injection: attach() looks up the members binding of LocalFileServerCommunication.
 * get() then constructs the object and hands it to that binding to fill the inherited members.
 */
package com.lorbedex.oos.pos.comm;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UnitTestServerCommunication$$InjectAdapter extends Binding<UnitTestServerCommunication> implements
                                                                                                           Provider<UnitTestServerCommunication>, MembersInjector<UnitTestServerCommunication> {
    /**
     * Resolved in attach(). It must be set before get() or injectMembers() is called, or both
     * would dereference null.
     */
    private Binding<LocalFileServerCommunication> supertype;

    public UnitTestServerCommunication$$InjectAdapter() {
        // The keys are the provide key and the members key. The false marks the binding as not a
        // singleton, so every get() builds a new object.
        super("com.lorbedex.oos.pos.comm.UnitTestServerCommunication", "members/com.lorbedex.oos.pos.comm.UnitTestServerCommunication", false,
              com.lorbedex.oos.pos.comm.UnitTestServerCommunication.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        supertype = (Binding<LocalFileServerCommunication>) linker.requestBinding("members/com.lorbedex.oos.pos.comm.LocalFileServerCommunication",
                                          com.lorbedex.oos.pos.comm.UnitTestServerCommunication.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members dependency only, since construction needs no other bindings.
        injectMembersBindings.add(supertype);
    }

    @Override
    public UnitTestServerCommunication get() {
        // Plain no-argument construction; all injection happens afterwards through the supertype
        // binding.
        UnitTestServerCommunication result = new UnitTestServerCommunication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UnitTestServerCommunication object) {
        supertype.injectMembers(object);
    }
}
