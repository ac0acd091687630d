/*
 * Wires TseService into Dagger's runtime injection. attach looks up one binding for each injected
 * field by its string key. get builds a service with the no-argument constructor and fills those
 * fields, and getDependencies reports the same bindings as dependencies. attach must run before
 * get or injectMembers, because until then every binding field is null.
 */
package com.lorbedex.oos.pos.business.fiscal;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TseService$$InjectAdapter extends Binding<TseService> implements Provider<TseService>, MembersInjector<TseService> {
  /**
   * Each field holds the resolved binding for the TseService field of the same name and is filled
   * only by attach.
   */
  private Binding<ConfigManager> configManager;
  private Binding<TseConnectorProvider> tseConnectorProvider;
  private Binding<PosControlDataDao> posControlDataDao;
  private Binding<TransactionHeaderDao> transactionHeaderDao;
  private Binding<TransactionFooterDao> transactionFooterDao;
  private Binding<TseSignatureDao> tseSignatureDao;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<Lazy<PosEngine>> posEngineLazy;

  public TseService$$InjectAdapter() {
    // The keys are the class name for provision and the members/ prefixed name for field
    // injection; true marks the binding as a singleton, matching @Singleton on TseService.
    super("com.lorbedex.oos.pos.business.fiscal.TseService", "members/com.lorbedex.oos.pos.business.fiscal.TseService", true, TseService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name, TseService.class is named as the
    // requester, and this class's loader is used for lookup.
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    tseConnectorProvider = (Binding<TseConnectorProvider>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseConnectorProvider", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    posControlDataDao = (Binding<PosControlDataDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    transactionHeaderDao = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    transactionFooterDao = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    tseSignatureDao = (Binding<TseSignatureDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
    // The Lazy key yields a wrapper, so PosEngine is created only when TseService first calls get
    // on it.
    posEngineLazy = (Binding<Lazy<PosEngine>>) linker.requestBinding("dagger.Lazy<com.lorbedex.oos.pos.business.engine.PosEngine>", TseService.class, TseService$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public TseService get() {
    // The service is built with its no-argument constructor and then field-injected; reuse of one
    // instance is left to the singleton flag set in the constructor.
    TseService result = new TseService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TseService object) {
    // Direct assignment works because TseService's injected fields are package-private and this
    // class is in the same package.
    object.configManager = configManager.get();
    object.tseConnectorProvider = tseConnectorProvider.get();
    object.posControlDataDao = posControlDataDao.get();
    object.transactionHeaderDao = transactionHeaderDao.get();
    object.transactionFooterDao = transactionFooterDao.get();
    object.tseSignatureDao = tseSignatureDao.get();
    object.serverCommunication = serverCommunication.get();
    object.posEngineLazy = posEngineLazy.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go to the members set because TseService receives them by field injection
    // and its constructor takes no parameters, so the get-bindings set stays untouched.
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(tseConnectorProvider);
    injectMembersBindings.add(posControlDataDao);
    injectMembersBindings.add(transactionHeaderDao);
    injectMembersBindings.add(transactionFooterDao);
    injectMembersBindings.add(tseSignatureDao);
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(posEngineLazy);
  }

}
