/*
 * Dagger members-only binding for ConfigUpdater. It fills the injected ConfigManager field, then
 * delegates to the PosAsyncTask members binding so inherited fields are injected too. attach must
 * run before injectMembers, because both binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ScreenShowFragment$ConfigUpdater$$InjectAdapter extends Binding<ScreenShowFragment.ConfigUpdater> implements MembersInjector<ScreenShowFragment.ConfigUpdater> {
	private Binding configManagerBinding;
	private Binding asyncTaskBinding;

	public ScreenShowFragment$ConfigUpdater$$InjectAdapter() {
		// The null provide key and the absence of Provider mean this binding never constructs a
		// ConfigUpdater. The caller creates it with a context and listener, and only its fields
		// are injected here.
		super(null, "members/com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment$ConfigUpdater", false, ScreenShowFragment.ConfigUpdater.class);
	}

	@Override
	public void attach(Linker linker) {
		configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", ScreenShowFragment.ConfigUpdater.class, ScreenShowFragment$ConfigUpdater$$InjectAdapter.class.getClassLoader());
		// The PosAsyncTask binding is keyed as members only, so it fills fields on an existing
		// object and does not construct one.
		asyncTaskBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", ScreenShowFragment.ConfigUpdater.class, ScreenShowFragment$ConfigUpdater$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(configManagerBinding);
		injectMembersBindings.add(asyncTaskBinding);
	}

	@Override
	public void injectMembers(ScreenShowFragment.ConfigUpdater object) {
		object.configManager = (ConfigManager)configManagerBinding.get();
		asyncTaskBinding.injectMembers(object);
	}
}
