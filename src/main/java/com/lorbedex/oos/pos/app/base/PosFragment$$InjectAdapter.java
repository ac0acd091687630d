/*
 * Members injector for PosFragment: attach resolves the PosEngine and ConfigManager bindings, and
 * injectMembers copies their instances into the fragment's protected fields.
 * PosEngineListenerFragment's adapter also calls injectMembers here for its superclass part.
 */
package com.lorbedex.oos.pos.app.base;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PosFragment$$InjectAdapter extends Binding<PosFragment> implements MembersInjector<PosFragment> {
  private Binding<PosEngine> engine;
  private Binding<ConfigManager> configManager;

  public PosFragment$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.base.PosFragment", false, PosFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    engine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PosFragment.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosFragment.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(PosFragment object) {
    // attach must have run first; otherwise these binding fields are null.
    object.engine = engine.get();
    object.configManager = configManager.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(engine);
    injectMembersBindings.add(configManager);
  }
}
