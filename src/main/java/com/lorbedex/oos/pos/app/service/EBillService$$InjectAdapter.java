/*
 * Dagger runtime adapter that builds EBillService and fills its injected fields. attach resolves
 * one binding per field by its key, plus the members binding of PosIntentService, and
 * getDependencies reports all of them as member-injection dependencies. get constructs the service
 * with its no-argument constructor and delegates to injectMembers, which sets the five fields and
 * then runs the base class injection. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.persist.common.EBillDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EBillService$$InjectAdapter extends Binding<EBillService> implements Provider<EBillService>, MembersInjector<EBillService> {
  private Binding<ConfigManager> configManager;
  private Binding<PosEngine> posEngine;
  private Binding<TransactionHeaderDao> transactionHeaderDao;
  private Binding<EBillDao> eBillDao;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<PosIntentService> supertype;

  public EBillService$$InjectAdapter() {
    // The false flag marks this binding as not singleton, so every get call builds a new
    // EBillService; CashmaticService's adapter passes true instead.
    super("com.lorbedex.oos.pos.app.service.EBillService", "members/com.lorbedex.oos.pos.app.service.EBillService", false, EBillService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", EBillService.class, EBillService$$InjectAdapter.class.getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", EBillService.class, EBillService$$InjectAdapter.class.getClassLoader());
    transactionHeaderDao = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", EBillService.class, EBillService$$InjectAdapter.class.getClassLoader());
    eBillDao = (Binding<EBillDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.EBillDao", EBillService.class, EBillService$$InjectAdapter.class.getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", EBillService.class, EBillService$$InjectAdapter.class.getClassLoader());
    // The "members/" key requests the base class's field injector rather than a provider of
    // PosIntentService, because only its inherited fields need filling here.
    supertype = (Binding<PosIntentService>) linker.requestBinding("members/com.lorbedex.oos.pos.app.service.PosIntentService", EBillService.class, EBillService$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Used internally to collect the dependencies of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(transactionHeaderDao);
    injectMembersBindings.add(eBillDao);
    injectMembersBindings.add(serverCommunication);
    // The base-class binding is listed with the others so the linker resolves it before this
    // adapter is used.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of EBillService.
   */
  @Override
  public EBillService get() {
    // There is no constructor injection: the object is created with new and its fields are filled
    // afterwards, so none of them are set while the constructor runs.
    EBillService result = new EBillService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} fields of {@code instance}, then those of its base class.
   */
  @Override
  public void injectMembers(EBillService instance) {
    instance.configManager = configManager.get();
    instance.posEngine = posEngine.get();
    instance.transactionHeaderDao = transactionHeaderDao.get();
    instance.eBillDao = eBillDao.get();
    instance.serverCommunication = serverCommunication.get();
    // The base-class fields are injected after this class's own fields.
    supertype.injectMembers(instance);
  }
}
