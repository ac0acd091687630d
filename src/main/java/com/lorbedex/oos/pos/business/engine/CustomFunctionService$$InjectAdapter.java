/*
 * Dagger binding that creates CustomFunctionService and fills its four injected fields. attach
 * must run first: it asks the Linker for the bindings of ConfigManager, ServerCommunication,
 * MasterDataPersister and MasterDataCache and keeps them in fields. get calls the no-argument
 * constructor and passes the new object to injectMembers, which sets each field from its binding's
 * get. getDependencies reports the same four bindings as member dependencies.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.config.MasterDataCache;
import com.lorbedex.oos.pos.business.config.MasterDataPersister;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for dependency injection
 */
public final class CustomFunctionService$$InjectAdapter extends Binding<CustomFunctionService>
    implements Provider<CustomFunctionService>, MembersInjector<CustomFunctionService> {
  /**
   * These four are set only by attach; get and injectMembers dereference them, so calling either
   * before attach throws a NullPointerException.
   */
  private Binding<ConfigManager> configManager;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<MasterDataPersister> masterDataPersister;
  private Binding<MasterDataCache> masterDataCache;

  public CustomFunctionService$$InjectAdapter() {
    // The first key provides instances and the second injects members into existing ones; true
    // marks the binding as a singleton, matching @Singleton on the class.
    super("com.lorbedex.oos.pos.business.engine.CustomFunctionService", "members/com.lorbedex.oos.pos.business.engine.CustomFunctionService", true, CustomFunctionService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names the dependency by its class name, gives CustomFunctionService as the
    // requester and passes this class's loader to resolve it.
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", CustomFunctionService.class, getClass().getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", CustomFunctionService.class, getClass().getClassLoader());
    masterDataPersister = (Binding<MasterDataPersister>) linker.requestBinding("com.lorbedex.oos.pos.business.config.MasterDataPersister", CustomFunctionService.class, getClass().getClassLoader());
    masterDataCache = (Binding<MasterDataCache>) linker.requestBinding("com.lorbedex.oos.pos.business.config.MasterDataCache", CustomFunctionService.class, getClass().getClassLoader());
  }

  @Override
  public CustomFunctionService get() {
    CustomFunctionService result = new CustomFunctionService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CustomFunctionService object) {
    object.configManager = configManager.get();
    object.serverCommunication = serverCommunication.get();
    object.masterDataPersister = masterDataPersister.get();
    object.masterDataCache = masterDataCache.get();
  }

  /**
   * The constructor takes no arguments, so getBindings stays empty and all four bindings go into
   * the member set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(masterDataPersister);
    injectMembersBindings.add(masterDataCache);
  }

}
