/*
 * Lets Dagger create PosManager instances and fill their injected fields. The constructor
 * registers the class under its provide key and its members key as a singleton. attach() asks the
 * Linker for one binding per dependency, and getDependencies() reports those same bindings as
 * member-injection dependencies. get() builds a PosManager with its no-argument constructor and
 * hands it to injectMembers(), which pulls one value from each resolved binding. attach() must
 * have run before get() or injectMembers(), because until then every binding field is still null.
 */
package com.lorbedex.oos.pos.business.setup;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.lorbedex.oos.pos.persist.common.TxConnectionSource;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PosManager>} implementation which injects the
 * {@code @Inject}-annotated fields of {@link PosManager}.
 * It contains a reference to each injected field as well as the class's no-args constructor.
 */
public final class PosManager$$InjectAdapter extends Binding<PosManager>
    implements Provider<PosManager>, MembersInjector<PosManager> {
  /**
   * Each field holds the binding for one injected field of PosManager, keyed by that field's type.
   * attach() fills these fields; get() and injectMembers() later read from them.
   */
  private Binding<ConfigManager> configManagerBinding;
  private Binding<CredentialsDao> credentialsDaoBinding;
  private Binding<ServerCommunication> serverCommunicationBinding;
  private Binding<PosEngine> posEngineBinding;
  private Binding<TransactionDataSender> transactionDataSenderBinding;
  private Binding<PosControlDataDao> posControlDataDaoBinding;
  private Binding<TransactionHeaderDao> transactionHeaderDaoBinding;
  private Binding<TransactionFooterDao> transactionFooterDaoBinding;
  private Binding<TransactionSentDao> transactionSentDaoBinding;
  private Binding<TransactionalExecutor> transactionalExecutorBinding;
  private Binding<TxConnectionSource> txConnectionSourceBinding;
  private Binding<TseSignatureDao> tseSignatureDaoBinding;
  private Binding<TseService> tseServiceBinding;

  public PosManager$$InjectAdapter() {
    super("com.lorbedex.oos.pos.business.setup.PosManager", "members/com.lorbedex.oos.pos.business.setup.PosManager", true, PosManager.class);
  }

  /**
   * Resolves each dependency key through the Linker. PosManager is passed as the class that needs
   * the binding, and this adapter's class loader is used to find the key's type. Each result is
   * cast to the matching Binding type.
   */
  @Override
  public void attach(Linker linker) {
    configManagerBinding = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    credentialsDaoBinding = (Binding<CredentialsDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.CredentialsDao", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    serverCommunicationBinding = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    posEngineBinding = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    transactionDataSenderBinding = (Binding<TransactionDataSender>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.TransactionDataSender", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    posControlDataDaoBinding = (Binding<PosControlDataDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    transactionHeaderDaoBinding = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    transactionFooterDaoBinding = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    transactionSentDaoBinding = (Binding<TransactionSentDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionSentDao", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    // This key carries the @TxDatabase qualifier prefix. It only matches a TransactionalExecutor
    // that was provided under that qualifier, not an unqualified one.
    transactionalExecutorBinding = (Binding<TransactionalExecutor>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    txConnectionSourceBinding = (Binding<TxConnectionSource>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TxConnectionSource", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    tseSignatureDaoBinding = (Binding<TseSignatureDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
    tseServiceBinding = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PosManager.class, PosManager$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Every dependency is added to injectMembersBindings because PosManager receives them all
   * through fields. getBindings stays empty because the no-argument constructor takes no
   * parameters.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(credentialsDaoBinding);
    injectMembersBindings.add(serverCommunicationBinding);
    injectMembersBindings.add(posEngineBinding);
    injectMembersBindings.add(transactionDataSenderBinding);
    injectMembersBindings.add(posControlDataDaoBinding);
    injectMembersBindings.add(transactionHeaderDaoBinding);
    injectMembersBindings.add(transactionFooterDaoBinding);
    injectMembersBindings.add(transactionSentDaoBinding);
    injectMembersBindings.add(transactionalExecutorBinding);
    injectMembersBindings.add(txConnectionSourceBinding);
    injectMembersBindings.add(tseSignatureDaoBinding);
    injectMembersBindings.add(tseServiceBinding);
  }

  /**
   * Creates the instance with the plain constructor and then injects its fields. The caller
   * therefore gets back a fully populated object.
   */
  @Override
  public PosManager get() {
    PosManager result = new PosManager();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns PosManager's package-private fields directly, so this class must stay in PosManager's
   * package. Each binding's get() is called once per injection, in the same order as the fields
   * are declared.
   */
  @Override
  public void injectMembers(PosManager object) {
    object.configManager = configManagerBinding.get();
    object.credentialsDao = credentialsDaoBinding.get();
    object.serverCommunication = serverCommunicationBinding.get();
    object.posEngine = posEngineBinding.get();
    object.transactionDataSender = transactionDataSenderBinding.get();
    object.posControlDataDao = posControlDataDaoBinding.get();
    object.transactionHeaderDao = transactionHeaderDaoBinding.get();
    object.transactionFooterDao = transactionFooterDaoBinding.get();
    object.transactionSentDao = transactionSentDaoBinding.get();
    object.transactionalExecutor = transactionalExecutorBinding.get();
    object.txConnectionSource = txConnectionSourceBinding.get();
    object.tseSignatureDao = tseSignatureDaoBinding.get();
    object.tseService = tseServiceBinding.get();
  }

}
