package com.lorbedex.oos.pos.business.setup;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link TransactionDataSender}.
 * <p>
 * This binding is JIT-enabled. To bind this provider instead of using JIT, add
 * the following method to your module:
 * <p><pre>
 *     &#064;Provides public TransactionDataSender provide(...) {
 *         ...
 *     }
 * </pre></p>
 * <p>
 * Typically, the provider method will have the same {@code @Inject}-annotated
 * parameters as the JIT binding's constructor (if any).
 */
public final class TransactionDataSender$$InjectAdapter extends Binding<TransactionDataSender>
    implements Provider<TransactionDataSender>, MembersInjector<TransactionDataSender> {
  /**
   * These stay null until attach runs. get and injectMembers dereference them, so attach must come
   * first.
   */
  private Binding<TransactionalExecutor> executor;
  private Binding<TransactionHeaderDao> headerDao;
  private Binding<TransactionLineDao> lineDao;
  private Binding<TransactionFooterDao> footerDao;
  private Binding<TseSignatureDao> tseSignatureDao;
  private Binding<TransactionSentDao> transactionSentDao;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<PosControlDataDao> posControlDataDao;
  private Binding<TseService> tseService;

  public TransactionDataSender$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, a singleton flag set to true
    // to match the @Singleton on the class, and the class that requires it.
    super("com.lorbedex.oos.pos.business.setup.TransactionDataSender", "members/com.lorbedex.oos.pos.business.setup.TransactionDataSender", true, TransactionDataSender.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The executor key carries the TxDatabase qualifier, so only a binding with that qualifier
    // satisfies it. The other keys are plain class names.
    executor = (Binding<TransactionalExecutor>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", TransactionDataSender.class, getClass().getClassLoader());
    headerDao = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", TransactionDataSender.class, getClass().getClassLoader());
    lineDao = (Binding<TransactionLineDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", TransactionDataSender.class, getClass().getClassLoader());
    footerDao = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", TransactionDataSender.class, getClass().getClassLoader());
    tseSignatureDao = (Binding<TseSignatureDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", TransactionDataSender.class, getClass().getClassLoader());
    transactionSentDao = (Binding<TransactionSentDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionSentDao", TransactionDataSender.class, getClass().getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", TransactionDataSender.class, getClass().getClassLoader());
    posControlDataDao = (Binding<PosControlDataDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", TransactionDataSender.class, getClass().getClassLoader());
    tseService = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", TransactionDataSender.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's provided instance.
   */
  @Override public TransactionDataSender get() {
    // The class has no injectable constructor, so it is built with the no-arg constructor and then
    // filled field by field.
    TransactionDataSender result = new TransactionDataSender();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively for all of its superclasses.
   */
  @Override public void injectMembers(TransactionDataSender object) {
    // Writing the fields directly requires the @Inject fields to be non-private. This adapter
    // shares the package with TransactionDataSender.
    object.executor = executor.get();
    object.headerDao = headerDao.get();
    object.lineDao = lineDao.get();
    object.footerDao = footerDao.get();
    object.tseSignatureDao = tseSignatureDao.get();
    object.transactionSentDao = transactionSentDao.get();
    object.serverCommunication = serverCommunication.get();
    object.posControlDataDao = posControlDataDao.get();
    object.tseService = tseService.get();
  }

  /**
   * Adds any dependencies of this binding to {@code injectMembersBindings}.
   * Used to calculate the graph of all injected bindings.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is a field injection, so each one goes only into injectMembersBindings, and
    // getBindings is left untouched here.
    injectMembersBindings.add(executor);
    injectMembersBindings.add(headerDao);
    injectMembersBindings.add(lineDao);
    injectMembersBindings.add(footerDao);
    injectMembersBindings.add(tseSignatureDao);
    injectMembersBindings.add(transactionSentDao);
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(posControlDataDao);
    injectMembersBindings.add(tseService);
  }

}
