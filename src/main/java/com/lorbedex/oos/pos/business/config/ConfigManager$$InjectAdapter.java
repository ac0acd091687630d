/*
 * Lets Dagger 1 build and field-inject ConfigManager. The linker calls attach to resolve bindings
 * for the four injected fields, and getDependencies reports them as members-injection
 * dependencies. Then get constructs a ConfigManager and fills its fields through injectMembers,
 * each from the current get() of its binding.
 */
package com.lorbedex.oos.pos.business.config;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for {@link ConfigManager}: creates instances with {@code new ConfigManager()} and injects its fields.
 */
public final class ConfigManager$$InjectAdapter extends Binding<ConfigManager> implements Provider<ConfigManager>, MembersInjector<ConfigManager> {
  private Binding<ServerCommunication> serverCommunication;
  private Binding<MasterDataPersister> masterDataPersister;
  private Binding<MasterDataCache> masterDataCache;
  private Binding<DeviceConfigurationDao> deviceConfigurationDao;

  public ConfigManager$$InjectAdapter() {
    // Registers under both the provider key and the members key; the true flag marks the binding
    // as singleton, matching ConfigManager's annotation.
    super("com.lorbedex.oos.pos.business.config.ConfigManager", "members/com.lorbedex.oos.pos.business.config.ConfigManager", true, ConfigManager.class);
  }

  @Override public void attach(Linker linker) {
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", ConfigManager.class, getClass().getClassLoader());
    masterDataPersister = (Binding<MasterDataPersister>) linker.requestBinding("com.lorbedex.oos.pos.business.config.MasterDataPersister", ConfigManager.class, getClass().getClassLoader());
    masterDataCache = (Binding<MasterDataCache>) linker.requestBinding("com.lorbedex.oos.pos.business.config.MasterDataCache", ConfigManager.class, getClass().getClassLoader());
    deviceConfigurationDao = (Binding<DeviceConfigurationDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao", ConfigManager.class, getClass().getClassLoader());
  }

  /**
   * All four go into the members set, not the get set, because they are assigned to fields after
   * construction rather than passed to a constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(masterDataPersister);
    injectMembersBindings.add(masterDataCache);
    injectMembersBindings.add(deviceConfigurationDao);
  }

  @Override public ConfigManager get() {
    ConfigManager result = new ConfigManager();
    // The no-argument constructor leaves the fields null, so injection must follow before the
    // instance is returned.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ConfigManager object) {
    object.serverCommunication = serverCommunication.get();
    object.masterDataPersister = masterDataPersister.get();
    object.masterDataCache = masterDataCache.get();
    object.deviceConfigurationDao = deviceConfigurationDao.get();
  }
}
