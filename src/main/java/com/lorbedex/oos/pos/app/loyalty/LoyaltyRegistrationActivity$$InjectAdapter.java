package com.lorbedex.oos.pos.app.loyalty;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder<LoyaltyRegistrationActivity>} implementation which satisfies
 * JIT binding for Activity instances, as well as validating injection for
 * statically linked Injector instances.
 */
public final class LoyaltyRegistrationActivity$$InjectAdapter extends Binding<LoyaltyRegistrationActivity> implements Provider<LoyaltyRegistrationActivity>, MembersInjector<LoyaltyRegistrationActivity> {
    private Binding<ServerCommunication> serverCommunication;
    private Binding<PosEngineEventDispatcher> eventDispatcher;
    private Binding<PosActivity> supertype;

    public LoyaltyRegistrationActivity$$InjectAdapter() {
        // This passes a provide key and a "members/" key for the same class, and the binding is
        // not a singleton.
        super("com.lorbedex.oos.pos.app.loyalty.LoyaltyRegistrationActivity", "members/com.lorbedex.oos.pos.app.loyalty.LoyaltyRegistrationActivity", false, LoyaltyRegistrationActivity.class);
    }

    /**
     * Used internally to link bindings/provides together.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", LoyaltyRegistrationActivity.class, getClass().getClassLoader());
        eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", LoyaltyRegistrationActivity.class, getClass().getClassLoader());
        supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", LoyaltyRegistrationActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the fully provisioned graph node.
     */
    @Override
    public LoyaltyRegistrationActivity get() {
        LoyaltyRegistrationActivity result = new LoyaltyRegistrationActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@literal @}{@code Inject} annotated fields in the given
     * instance, satisfying the dependencies of all ancestor types.
     */
    @Override
    public void injectMembers(LoyaltyRegistrationActivity object) {
        // The fields are assigned directly, so serverCommunication and eventDispatcher must not be
        // made private. This type's fields are set first, then the PosActivity fields.
        object.serverCommunication = serverCommunication.get();
        object.eventDispatcher = eventDispatcher.get();
        supertype.injectMembers(object);
    }

    /**
     * Adds the dependencies of this type, and those of all ancestor types, to
     * the given sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Everything goes into injectMembersBindings and nothing into getBindings, because the
        // activity has no injected constructor.
        injectMembersBindings.add(serverCommunication);
        injectMembersBindings.add(eventDispatcher);
        injectMembersBindings.add(supertype);
    }
}
