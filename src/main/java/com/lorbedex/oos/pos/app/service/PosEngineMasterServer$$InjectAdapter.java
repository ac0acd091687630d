/*
 * Builds a PosEngineMasterServer for the Dagger 1 object graph and fills its eleven injected
 * fields. The Linker first calls attach, which looks up one binding per dependency by its fully
 * qualified class-name key. getDependencies then reports those bindings so the graph can link and
 * check them. After that, get creates an instance with the no-argument constructor and hands it to
 * injectMembers, which assigns each field from its binding.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts both as the Provider that creates the server and as the MembersInjector that fills an
 * existing instance, so both kinds of request go through the same eleven bindings.
 */
public final class PosEngineMasterServer$$InjectAdapter extends Binding<PosEngineMasterServer> implements Provider<PosEngineMasterServer>, MembersInjector<PosEngineMasterServer> {
  /**
   * Each field holds the resolved binding for one injected field of the server; all are null until
   * attach has run.
   */
  private Binding<PosEngine> field_PosEngine;
  private Binding<ConfigManager> field_ConfigManager;
  private Binding<TransactionHeaderDao> field_TransactionHeaderDao;
  private Binding<TransactionFooterDao> field_TransactionFooterDao;
  private Binding<TransactionLineDao> field_TransactionLineDao;
  private Binding<CourseCalledDao> field_CourseCalledDao;
  private Binding<TseSignatureDao> field_TseSignatureDao;
  private Binding<TseService> field_TseService;
  private Binding<EBillService> field_EBillService;
  private Binding<PayterminalReceiptsDao> field_PayterminalReceiptsDao;
  private Binding<Gson> field_Gson;

  public PosEngineMasterServer$$InjectAdapter() {
    // The first key is the provide key and the second is the members key with the "members/"
    // prefix; the true flag marks the binding as a singleton, in line with the @Singleton
    // annotation on the class.
    super("com.lorbedex.oos.pos.app.service.PosEngineMasterServer", "members/com.lorbedex.oos.pos.app.service.PosEngineMasterServer", true, PosEngineMasterServer.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the key under which a module or adapter provides that type, or linking
    // fails. The server class is passed as the requester for error reports, and this adapter's
    // class loader is used to find the dependency's adapter.
    field_PosEngine = (Binding<PosEngine>)linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_ConfigManager = (Binding<ConfigManager>)linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_TransactionHeaderDao = (Binding<TransactionHeaderDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_TransactionFooterDao = (Binding<TransactionFooterDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_TransactionLineDao = (Binding<TransactionLineDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_CourseCalledDao = (Binding<CourseCalledDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.CourseCalledDao", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_TseSignatureDao = (Binding<TseSignatureDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_TseService = (Binding<TseService>)linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_EBillService = (Binding<EBillService>)linker.requestBinding("com.lorbedex.oos.pos.app.service.EBillService", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_PayterminalReceiptsDao = (Binding<PayterminalReceiptsDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
    field_Gson = (Binding<Gson>)linker.requestBinding("com.google.gson.Gson", PosEngineMasterServer.class, PosEngineMasterServer$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void injectMembers(PosEngineMasterServer object) {
    // Depends on attach having filled every binding field first. Each get() returns whatever the
    // dependency's own binding provides, so a singleton dependency comes back as the shared
    // instance.
    object.engine = field_PosEngine.get();
    object.configManager = field_ConfigManager.get();
    object.transactionHeaderDao = field_TransactionHeaderDao.get();
    object.transactionFooterDao = field_TransactionFooterDao.get();
    object.transactionLineDao = field_TransactionLineDao.get();
    object.courseCalledDao = field_CourseCalledDao.get();
    object.tseSignatureDao = field_TseSignatureDao.get();
    object.tseService = field_TseService.get();
    object.eBillService = field_EBillService.get();
    object.payterminalReceiptsDao = field_PayterminalReceiptsDao.get();
    object.gson = field_Gson.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members-injection set and none into the get set, because the
    // server is built with a no-argument constructor and receives everything through fields.
    injectMembersBindings.add(field_PosEngine);
    injectMembersBindings.add(field_ConfigManager);
    injectMembersBindings.add(field_TransactionHeaderDao);
    injectMembersBindings.add(field_TransactionFooterDao);
    injectMembersBindings.add(field_TransactionLineDao);
    injectMembersBindings.add(field_CourseCalledDao);
    injectMembersBindings.add(field_TseSignatureDao);
    injectMembersBindings.add(field_TseService);
    injectMembersBindings.add(field_EBillService);
    injectMembersBindings.add(field_PayterminalReceiptsDao);
    injectMembersBindings.add(field_Gson);
  }

  /**
   * Returns a fully-initialized instance of {@code com.lorbedex.oos.pos.app.service.PosEngineMasterServer}, injecting its dependencies.
   */
  @Override
  public PosEngineMasterServer get() {
    // A fresh object is made on every call here; reuse of one instance comes from the singleton
    // flag given to the constructor.
    PosEngineMasterServer result = new PosEngineMasterServer();
    injectMembers(result);
    return result;
  }

}
