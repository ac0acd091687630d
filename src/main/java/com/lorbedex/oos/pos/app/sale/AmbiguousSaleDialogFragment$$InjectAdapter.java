/*
 * Lets Dagger's runtime linker build and fill an AmbiguousSaleDialogFragment. attach resolves
 * bindings for the engine, the config manager and the PosDialogFragment members. getDependencies
 * reports those bindings, and get or injectMembers then uses them. attach must run before get or
 * injectMembers, because the three binding fields stay null until it does.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dagger to construct {@link AmbiguousSaleDialogFragment} instances with no-args constructor.
 */
public final class AmbiguousSaleDialogFragment$$InjectAdapter extends Binding<AmbiguousSaleDialogFragment> implements Provider<AmbiguousSaleDialogFragment>, MembersInjector<AmbiguousSaleDialogFragment>{
    private Binding<PosEngine> engine;
    private Binding<ConfigManager> configManager;
    private Binding<PosDialogFragment> supertype;

    public AmbiguousSaleDialogFragment$$InjectAdapter() {
        // The first key names the provided type and the members/ key names member injection. false
        // marks this binding as not a singleton, so each get builds a new fragment.
        super("com.lorbedex.oos.pos.app.sale.AmbiguousSaleDialogFragment", "members/com.lorbedex.oos.pos.app.sale.AmbiguousSaleDialogFragment", false, AmbiguousSaleDialogFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        engine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", AmbiguousSaleDialogFragment.class, AmbiguousSaleDialogFragment$$InjectAdapter.class.getClassLoader());
        configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", AmbiguousSaleDialogFragment.class, AmbiguousSaleDialogFragment$$InjectAdapter.class.getClassLoader());
        // This binding is requested under the members/ key, so it only runs field injection for
        // the superclass. The trailing false and true are Dagger's mustHaveInjections and library
        // flags.
        supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", AmbiguousSaleDialogFragment.class, AmbiguousSaleDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings go into the members set and none into the get set. The fragment is
        // built with its no-arg constructor and needs nothing to construct.
        injectMembersBindings.add(engine);
        injectMembersBindings.add(configManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AmbiguousSaleDialogFragment get() {
        AmbiguousSaleDialogFragment result = new AmbiguousSaleDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AmbiguousSaleDialogFragment object) {
        // The fragment's own fields are set first, and the superclass fields are filled afterwards
        // through supertype.
        object.posEngine = engine.get();
        object.configManager = configManager.get();
        supertype.injectMembers(object);
    }

}
