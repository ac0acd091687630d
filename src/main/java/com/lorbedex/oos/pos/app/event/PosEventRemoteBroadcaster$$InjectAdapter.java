/*
 * Fills PosEventRemoteBroadcaster's package-visible eventDispatcher field for Dagger: attach
 * resolves the PosEngineEventDispatcher binding by its class name, getDependencies lists it, and
 * injectMembers sets the field from it.
 */
package com.lorbedex.oos.pos.app.event;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PosEventRemoteBroadcaster$$InjectAdapter extends Binding<PosEventRemoteBroadcaster> implements MembersInjector<PosEventRemoteBroadcaster> {
    private Binding<PosEngineEventDispatcher> dispatcher;

    /** Constructor **/
    public PosEventRemoteBroadcaster$$InjectAdapter() {
        super(null, "members/com.lorbedex.oos.pos.app.event.PosEventRemoteBroadcaster", false, PosEventRemoteBroadcaster.class);
    }

    /** {@inheritDoc} **/
    @Override
    public void attach(final Linker linker) {
        dispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", PosEventRemoteBroadcaster.class,
                PosEventRemoteBroadcaster$$InjectAdapter.class.getClassLoader());
    }

    /** {@inheritDoc} **/
    @Override
    public void getDependencies(final Set<Binding<?>> injectMembersSet, final Set<Binding<?>> injectMembersSet2) {
        // The dispatcher goes only into the second set, which holds the members-injection
        // dependencies; the first set is left untouched.
        injectMembersSet2.add(dispatcher);
    }

    /** {@inheritDoc} **/
    @Override
    public void injectMembers(final PosEventRemoteBroadcaster object) {
        // The dispatcher binding is read when injection runs, so attach must already have been
        // called or the binding is still null.
        object.eventDispatcher = dispatcher.get();
    }
}
