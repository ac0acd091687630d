/*
 * Builds BessaConnectionService instances for the dependency-injection container by calling its
 * no-argument constructor and then filling its seven injected fields. attach must run first: it
 * asks the Linker for one binding per dependency, using the dependency's fully qualified class
 * name as the key, and keeps each in a field. getDependencies reports those bindings so the
 * container can link and validate them. get() then creates the instance and hands it to
 * injectMembers, which copies one value from each binding into the matching field. If attach has
 * not run, the binding fields are still null and injection fails.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.config.MasterDataCache;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.lorbedex.oos.pos.app.service.BessaConnectionService}'s constructor.
 */
public final class BessaConnectionService$$InjectAdapter extends Binding<BessaConnectionService> implements Provider<BessaConnectionService>, MembersInjector<BessaConnectionService> {
  /**
   * Each field holds the linked binding for one injected field of the service; all stay null until
   * attach runs.
   */
  private Binding<ConfigManager> configManager;
  private Binding<MasterDataCache> masterDataCache;
  private Binding<PosManager> posManager;
  private Binding<PosEngine> posEngine;
  private Binding<EBillService> eBillService;
  private Binding<TseService> tseService;
  private Binding<Gson> gson;

  /**
   * Creates a new binding to {@code com.lorbedex.oos.pos.app.service.BessaConnectionService}'s constructor.
   */
  public BessaConnectionService$$InjectAdapter() {
    // Passes the provide key, the members-injection key, a singleton flag of true and the target
    // class, so the container keeps one shared instance.
    super("com.lorbedex.oos.pos.app.service.BessaConnectionService", "members/com.lorbedex.oos.pos.app.service.BessaConnectionService", true, BessaConnectionService.class);
  }

  /**
   * Links this binding to its dependencies.
   */
  @Override public void attach(Linker linker) {
    // The second argument names the class that needs this binding, and the class loader is the one
    // that loaded this adapter.
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", BessaConnectionService.class, getClass().getClassLoader());
    masterDataCache = (Binding<MasterDataCache>) linker.requestBinding("com.lorbedex.oos.pos.business.config.MasterDataCache", BessaConnectionService.class, getClass().getClassLoader());
    posManager = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", BessaConnectionService.class, getClass().getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", BessaConnectionService.class, getClass().getClassLoader());
    eBillService = (Binding<EBillService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.EBillService", BessaConnectionService.class, getClass().getClassLoader());
    tseService = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", BessaConnectionService.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", BessaConnectionService.class, getClass().getClassLoader());
  }

  /**
   * Upon injection, this method will collect all @Inject annotated fields
   * in this type, as well as any fields in its supertypes.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, because the
    // constructor takes no arguments and all dependencies arrive through fields.
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(masterDataCache);
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(eBillService);
    injectMembersBindings.add(tseService);
    injectMembersBindings.add(gson);
  }

  /**
   * Returns a fully-injected instance of {@code com.lorbedex.oos.pos.app.service.BessaConnectionService}.
   * Injections are not applied directly to the return value!
   */
  @Override public BessaConnectionService get() {
    // The plain constructor leaves the injected fields null, so they must be filled before the
    // instance is returned.
    BessaConnectionService result = new BessaConnectionService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any supertypes.
   */
  @Override public void injectMembers(BessaConnectionService object) {
    // Each value comes from the binding linked in attach; the service reads these fields when it
    // handles requests, so they must be set before it serves any.
    object.configManager = configManager.get();
    object.masterDataCache = masterDataCache.get();
    object.posManager = posManager.get();
    object.posEngine = posEngine.get();
    object.eBillService = eBillService.get();
    object.tseService = tseService.get();
    object.gson = gson.get();
  }
}
