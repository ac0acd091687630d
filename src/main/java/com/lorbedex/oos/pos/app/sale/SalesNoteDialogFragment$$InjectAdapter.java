/*
 * Creates SalesNoteDialogFragment instances and fills their injected fields for the Dagger object
 * graph. attach must run first, to resolve the config manager, the engine and the
 * PosDialogFragment members binding. get then builds a fragment and passes it to injectMembers,
 * which sets the two fields and then delegates to the base class binding.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for the SalesNoteDialogFragment class.
 *
 */
public final class SalesNoteDialogFragment$$InjectAdapter
    extends Binding<SalesNoteDialogFragment>
    implements Provider<SalesNoteDialogFragment>, MembersInjector<SalesNoteDialogFragment>
{
    private Binding configManagerBinding;
    private Binding posEngineBinding;
    private Binding fragmentMembersBinding;

    public SalesNoteDialogFragment$$InjectAdapter()
    {
        // Registers both the provide key and the members key for the class, and marks the binding
        // as not a singleton.
        super("com.lorbedex.oos.pos.app.sale.SalesNoteDialogFragment",
            "members/com.lorbedex.oos.pos.app.sale.SalesNoteDialogFragment", false,
            SalesNoteDialogFragment.class);
    }

    @Override
    public SalesNoteDialogFragment get()
    {
        SalesNoteDialogFragment result = new SalesNoteDialogFragment();
        // A new fragment is created on every call and is fully injected before it is returned.
        injectMembers(result);
        return result;
    }

    @Override
    public void attach(Linker lnkr)
    {
        configManagerBinding =
            lnkr.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager",
                SalesNoteDialogFragment.class,
                SalesNoteDialogFragment$$InjectAdapter.class.getClassLoader());
        posEngineBinding =
            lnkr.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine",
                SalesNoteDialogFragment.class,
                SalesNoteDialogFragment$$InjectAdapter.class.getClassLoader());
        fragmentMembersBinding =
            lnkr.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment",
                SalesNoteDialogFragment.class,
                SalesNoteDialogFragment$$InjectAdapter.class.getClassLoader(), false,
                true);
    }

    @Override
    public void injectMembers(SalesNoteDialogFragment object)
    {
        object.configManager = (ConfigManager)configManagerBinding.get();
        object.posEngine = (PosEngine)posEngineBinding.get();
        // Fields of the base class PosDialogFragment are injected through its own binding, after
        // this class's two fields.
        fragmentMembersBinding.injectMembers(object);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings)
    {
        // All three bindings are reported as members-injection dependencies. get adds none of its
        // own because the constructor takes no arguments.
        injectMembersBindings.add(configManagerBinding);
        injectMembersBindings.add(posEngineBinding);
        injectMembersBindings.add(fragmentMembersBinding);
    }
}
