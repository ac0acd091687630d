/*
 * Supplies LoyaltyPostVoidActivity instances to the dagger object graph and fills their injected
 * fields. attach must run before get or injectMembers, because it resolves the two bindings those
 * methods read: the event dispatcher and the members binding of PosActivity. getDependencies
 * reports both as member-injection dependencies so the linker knows about them.
 */
package com.lorbedex.oos.pos.app.loyalty;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoyaltyPostVoidActivity$$InjectAdapter
        extends Binding<LoyaltyPostVoidActivity> implements Provider<LoyaltyPostVoidActivity>, MembersInjector<LoyaltyPostVoidActivity> {
    private Binding<PosEngineEventDispatcher> eventDispatcher;
    private Binding<PosActivity> supertype;

    public LoyaltyPostVoidActivity$$InjectAdapter() {
        // The first key names the provided type and the second the members-injection key; false
        // marks the binding as not a singleton.
        super("com.lorbedex.oos.pos.app.loyalty.LoyaltyPostVoidActivity", "members/com.lorbedex.oos.pos.app.loyalty.LoyaltyPostVoidActivity", false, LoyaltyPostVoidActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", LoyaltyPostVoidActivity.class, getClass().getClassLoader());
        // Requests the base class's members binding so that fields injected into PosActivity are
        // filled as well.
        supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", LoyaltyPostVoidActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(eventDispatcher);
        injectMembersBindings.add(supertype);
    }

    @Override
    public LoyaltyPostVoidActivity get() {
        LoyaltyPostVoidActivity result = new LoyaltyPostVoidActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LoyaltyPostVoidActivity object) {
        // This class's own field is set first, then the supertype binding fills the inherited
        // fields on the same object.
        object.eventDispatcher = eventDispatcher.get();
        supertype.injectMembers(object);
    }

}
