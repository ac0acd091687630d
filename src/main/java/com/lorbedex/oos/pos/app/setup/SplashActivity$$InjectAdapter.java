/*
 * Dagger binding that builds a SplashActivity and fills its injected fields. attach() must run
 * first: it resolves the UsbService and WaiterLockService bindings and the PosActivity members
 * binding that get() and injectMembers() then read. getDependencies() reports all three as
 * members-injection dependencies only, because SplashActivity is created with its no-argument
 * constructor.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.service.WaiterLockService;
import com.lorbedex.oos.pos.comm.UsbService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SplashActivity$$InjectAdapter extends Binding<SplashActivity> implements Provider<SplashActivity>, MembersInjector<SplashActivity> {
  private Binding<UsbService> usbService;
  private Binding<WaiterLockService> waiterLockService;
  private Binding<PosActivity> supertype;

  public SplashActivity$$InjectAdapter() {
    // Passes the provides key and the "members/" key for SplashActivity; false marks the binding
    // as not a singleton, so each get() creates a new instance.
    super("com.lorbedex.oos.pos.app.setup.SplashActivity", "members/com.lorbedex.oos.pos.app.setup.SplashActivity", false, SplashActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    usbService = (Binding<UsbService>) linker.requestBinding("com.lorbedex.oos.pos.comm.UsbService", SplashActivity.class, SplashActivity$$InjectAdapter.class.getClassLoader());
    waiterLockService = (Binding<WaiterLockService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.WaiterLockService", SplashActivity.class, SplashActivity$$InjectAdapter.class.getClassLoader());
    // The "members/" key requests the binding that injects PosActivity's own fields rather than
    // one that constructs a PosActivity.
    supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", SplashActivity.class, SplashActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(usbService);
    injectMembersBindings.add(waiterLockService);
    injectMembersBindings.add(supertype);
  }

  @Override public SplashActivity get() {
    SplashActivity result = new SplashActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SplashActivity object) {
    object.usbService = usbService.get();
    object.waiterLockService = waiterLockService.get();
    // After the two service fields are set, the inherited PosActivity fields are filled by the
    // supertype binding.
    supertype.injectMembers(object);
  }

}
