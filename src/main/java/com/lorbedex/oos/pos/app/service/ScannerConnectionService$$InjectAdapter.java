/*
 * Dagger binding for ScannerConnectionService. attach looks up bindings for the four injected
 * fields and for the field injection of PosIntentService, and getDependencies reports all five as
 * members-injection dependencies. get and injectMembers then fill a new or an existing instance.
 * attach has to run before get or injectMembers, because the binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * An adapter that knows how to construct instances of {@link ScannerConnectionService}, as well as
 * inject values into the fields of such instances annotated with
 * {@link javax.inject.Inject @Inject}.
 *
 **/
public final class ScannerConnectionService$$InjectAdapter extends Binding<ScannerConnectionService>
    implements Provider<ScannerConnectionService>, MembersInjector<ScannerConnectionService> {
  private Binding<PosEngine> posEngine;
  private Binding<PosManager> posManager;
  private Binding<ConfigManager> configManager;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<PosIntentService> supertype;

  public ScannerConnectionService$$InjectAdapter() {
    // The provide key is the class name and the members key carries the "members/" prefix. false
    // marks the binding as not singleton, so each get builds a fresh instance.
    super("com.lorbedex.oos.pos.app.service.ScannerConnectionService", "members/com.lorbedex.oos.pos.app.service.ScannerConnectionService", false, ScannerConnectionService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", ScannerConnectionService.class, getClass().getClassLoader());
    posManager = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", ScannerConnectionService.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", ScannerConnectionService.class, getClass().getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", ScannerConnectionService.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of the PosIntentService superclass, not for
    // a way to construct it.
    supertype = (Binding<PosIntentService>) linker.requestBinding("members/com.lorbedex.oos.pos.app.service.PosIntentService", ScannerConnectionService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ScannerConnectionService get() {
    // Uses the public no-argument constructor and then injects fields, so the returned service has
    // every injected field set.
    ScannerConnectionService result = new ScannerConnectionService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ScannerConnectionService object) {
    object.posEngine = posEngine.get();
    object.posManager = posManager.get();
    object.configManager = configManager.get();
    object.serverCommunication = serverCommunication.get();
    // The superclass fields are filled after this class's own fields, through the supertype
    // binding.
    supertype.injectMembers(object);
  }

}
