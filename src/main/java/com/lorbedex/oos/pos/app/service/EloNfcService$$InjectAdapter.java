/*
 * Dagger runtime adapter for EloNfcService. attach looks up the UsbService and ConfigManager
 * bindings, getDependencies reports both, and get builds the service with new and fills both
 * fields through injectMembers. The binding fields must be attached before get or injectMembers is
 * called.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.comm.UsbService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EloNfcService$$InjectAdapter extends Binding<EloNfcService> implements Provider<EloNfcService>, MembersInjector<EloNfcService> {
  private Binding<UsbService> usbService;
  private Binding<ConfigManager> configManager;

  public EloNfcService$$InjectAdapter() {
    // The false flag makes the binding non-singleton, so each get call returns a new
    // EloNfcService.
    super("com.lorbedex.oos.pos.app.service.EloNfcService", "members/com.lorbedex.oos.pos.app.service.EloNfcService", false, EloNfcService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
  public void attach(Linker linker) {
    usbService = (Binding<UsbService>) linker.requestBinding("com.lorbedex.oos.pos.comm.UsbService", EloNfcService.class, EloNfcService$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", EloNfcService.class, EloNfcService$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Used internally to collect the dependencies of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(usbService);
    injectMembersBindings.add(configManager);
  }

  /**
   * Returns a fully-injected instance of EloNfcService.
   */
  @Override
  public EloNfcService get() {
    EloNfcService result = new EloNfcService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} fields of {@code instance}.
   */
  @Override
  public void injectMembers(EloNfcService instance) {
    instance.usbService = usbService.get();
    // No base-class injection follows, since EloNfcService only implements an interface.
    instance.configManager = configManager.get();
  }
}
