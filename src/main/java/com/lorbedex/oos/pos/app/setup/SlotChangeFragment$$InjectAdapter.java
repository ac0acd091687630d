/*
 * Supplies SlotChangeFragment instances to the Dagger object graph and injects its fields. attach
 * resolves bindings by key for PosEngine, ConfigManager and the PosDialogFragment member injector.
 * get and injectMembers then use those bindings to fill the fragment's engine and configManager
 * fields and to run the superclass injection. attach must run before get or injectMembers, because
 * the three binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Factory implementations
 */
@SuppressWarnings("unused")
public final class SlotChangeFragment$$InjectAdapter extends Binding<SlotChangeFragment> implements Provider<SlotChangeFragment>, MembersInjector<SlotChangeFragment> {
    private Binding engineBinding;
    private Binding configManagerBinding;
    private Binding dialogFragmentBinding;

    public SlotChangeFragment$$InjectAdapter() {
        // The first key is what other bindings request to obtain a fragment and the second is the
        // members-only key; false means it is not a singleton, so each get builds a new fragment.
        super("com.lorbedex.oos.pos.app.setup.SlotChangeFragment", "members/com.lorbedex.oos.pos.app.setup.SlotChangeFragment", false, SlotChangeFragment.class);
    }

    @Override
    public SlotChangeFragment get() {
        SlotChangeFragment result = new SlotChangeFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void attach(Linker linker) {
        this.engineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", SlotChangeFragment.class, SlotChangeFragment$$InjectAdapter.class.getClassLoader());
        this.configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", SlotChangeFragment.class, SlotChangeFragment$$InjectAdapter.class.getClassLoader());
        // The members/ key asks only for field injection of the PosDialogFragment superclass, not
        // for a way to construct one.
        this.dialogFragmentBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", SlotChangeFragment.class, SlotChangeFragment$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void injectMembers(SlotChangeFragment object) {
        object.engine = (PosEngine) this.engineBinding.get();
        object.configManager = (ConfigManager) this.configManagerBinding.get();
        // Superclass fields are injected after this class's own two fields, on the same object.
        this.dialogFragmentBinding.injectMembers(object);
    }

    @Override
    public void getDependencies(Set getBindings, Set injectMembersBindings) {
        // All three bindings go into injectMembersBindings and none into getBindings, because the
        // fragment is built with its no-argument constructor and needs nothing to construct it.
        injectMembersBindings.add(this.engineBinding);
        injectMembersBindings.add(this.configManagerBinding);
        injectMembersBindings.add(this.dialogFragmentBinding);
    }
}
