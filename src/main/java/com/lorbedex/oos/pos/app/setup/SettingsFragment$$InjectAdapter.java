/*
 * Supplies and fills SettingsFragment instances for the Dagger object graph. attach resolves the
 * PosEngine and ConfigManager bindings, which get and injectMembers later read, so attach has to
 * run before either. get creates the fragment with its no-argument constructor and injects it.
 * injectMembers sets only the fragment's own two fields and hands nothing on to a supertype
 * binding.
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
 * A Factory for dependency injection via Dagger.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements Provider<SettingsFragment>, MembersInjector<SettingsFragment> {
  private Binding posEngine;
  private Binding configManager;

  public SettingsFragment$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.setup.SettingsFragment", "members/com.lorbedex.oos.pos.app.setup.SettingsFragment", false, SettingsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    posEngine = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", SettingsFragment.class, SettingsFragment$$InjectAdapter.class.getClassLoader());
    configManager = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", SettingsFragment.class, SettingsFragment$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as member-injection dependencies, since the constructor takes
    // no injected arguments.
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(configManager);
  }

  @Override
  public SettingsFragment get() {
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsFragment object) {
    object.posEngine = (PosEngine) posEngine.get();
    object.configManager = (ConfigManager) configManager.get();
  }

}
