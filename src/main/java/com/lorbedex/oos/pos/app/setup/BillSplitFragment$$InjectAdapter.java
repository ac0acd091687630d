/*
 * Builds and fills BillSplitFragment instances for Dagger. attach asks the linker for the
 * PosEngine, ConfigManager and PosDialogFragment members bindings, and get and injectMembers read
 * from them afterwards, so attach must run first or those fields are still null. get creates a new
 * fragment and passes it to injectMembers. injectMembers sets the two engine fields, then hands
 * the object to the superclass binding. getDependencies reports all three bindings to the linker.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * dagger binding for the bill split dialog.
 */
public final class BillSplitFragment$$InjectAdapter extends Binding<BillSplitFragment> implements Provider<BillSplitFragment>, MembersInjector<BillSplitFragment> {
    private Binding<PosEngine> posEngineBinding;
    private Binding<ConfigManager> configManagerBinding;
    private Binding<PosDialogFragment> supertype;

    public BillSplitFragment$$InjectAdapter() {
        // The first key lets this binding provide new fragments and the members key lets it inject
        // existing ones; false marks it as not a singleton, so each get builds a fresh fragment.
        super("com.lorbedex.oos.pos.app.setup.BillSplitFragment", "members/com.lorbedex.oos.pos.app.setup.BillSplitFragment", false, com.lorbedex.oos.pos.app.setup.BillSplitFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        posEngineBinding = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", com.lorbedex.oos.pos.app.setup.BillSplitFragment.class, getClass().getClassLoader());
        configManagerBinding = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", com.lorbedex.oos.pos.app.setup.BillSplitFragment.class, getClass().getClassLoader());
        // The parent class's members binding fills PosDialogFragment's own injected fields; the
        // trailing flags allow that class to have no injections of its own.
        supertype = (Binding<PosDialogFragment>)linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", com.lorbedex.oos.pos.app.setup.BillSplitFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public BillSplitFragment get() {
        BillSplitFragment result = new BillSplitFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BillSplitFragment fragment) {
        fragment.posEngine = posEngineBinding.get();
        fragment.configManager = configManagerBinding.get();
        // The subclass fields are set before the superclass binding fills the inherited ones.
        supertype.injectMembers(fragment);
    }

    @Override
    public void getDependencies(Set<Binding<?>> s, Set<Binding<?>> sibling) {
        // All three bindings go into the second set; the first set is left unchanged.
        sibling.add(posEngineBinding);
        sibling.add(configManagerBinding);
        // superclass
        sibling.add(supertype);
    }
}
