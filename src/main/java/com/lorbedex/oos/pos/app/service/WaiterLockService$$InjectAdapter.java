/*
 * Dagger 1 binding for the singleton WaiterLockService that wires its UsbService, PosManager,
 * PosEngine and ConfigManager fields. attach resolves each dependency through the linker and must
 * run before get or injectMembers. get constructs the service with its no-argument constructor and
 * then injects the fields. The binding is marked IS_SINGLETON to match @Singleton on the class,
 * which lets the object graph reuse one instance instead of building a new one per request.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.comm.UsbService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WaiterLockService$$InjectAdapter extends Binding<WaiterLockService> implements Provider<WaiterLockService>, MembersInjector<WaiterLockService> {
  private Binding<UsbService> usbService;
  private Binding<PosManager> posManager;
  private Binding<PosEngine> posEngine;
  private Binding<ConfigManager> configManager;

  public WaiterLockService$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.service.WaiterLockService", "members/com.lorbedex.oos.pos.app.service.WaiterLockService", IS_SINGLETON, WaiterLockService.class);
  }

  @Override
  public void attach(Linker linker) {
    usbService = (Binding<UsbService>) linker.requestBinding("com.lorbedex.oos.pos.comm.UsbService", WaiterLockService.class, WaiterLockService$$InjectAdapter.class.getClassLoader());
    posManager = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", WaiterLockService.class, WaiterLockService$$InjectAdapter.class.getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", WaiterLockService.class, WaiterLockService$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", WaiterLockService.class, WaiterLockService$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported as members-injection dependencies, so the graph can check that all four resolve
    // before any service is built.
    injectMembersBindings.add(usbService);
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(configManager);
  }

  @Override
  public WaiterLockService get() {
    WaiterLockService result = new WaiterLockService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WaiterLockService object) {
    // Each value comes from the dependency binding resolved in attach; if attach was skipped,
    // these bindings are null and injection fails.
    object.usbService = usbService.get();
    object.posManager = posManager.get();
    object.posEngine = posEngine.get();
    object.configManager = configManager.get();
  }

}
