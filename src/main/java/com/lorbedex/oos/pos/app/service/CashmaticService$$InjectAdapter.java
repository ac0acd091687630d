package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CashmaticService$$InjectAdapter extends Binding<CashmaticService> implements Provider<CashmaticService>, MembersInjector<CashmaticService> {
  private Binding<ConfigManager> configManager;

  public CashmaticService$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.service.CashmaticService", "members/com.lorbedex.oos.pos.app.service.CashmaticService", true, CashmaticService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", CashmaticService.class, CashmaticService$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Used internally to collect the dependencies of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
  }

  /**
   * Returns a fully-injected instance of CashmaticService.
   */
  @Override
  public CashmaticService get() {
    CashmaticService result = new CashmaticService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} fields of {@code instance}.
   */
  @Override
  public void injectMembers(CashmaticService instance) {
    instance.configManager = configManager.get();
  }
}
