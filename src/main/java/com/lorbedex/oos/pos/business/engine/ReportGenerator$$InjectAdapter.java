/*
 * Supplies ReportGenerator instances to Dagger's object graph through field injection. attach asks
 * the Linker for one binding per injected dependency and keeps them in the five fields. get then
 * builds the object with the no-argument constructor and fills its fields from those bindings.
 * getDependencies reports the same bindings to the graph. attach must run before get,
 * injectMembers or getDependencies, because those read the binding fields, which stay null until
 * linking.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ReportGenerator}'s constructor and injectable fields.
 */
public final class ReportGenerator$$InjectAdapter extends Binding<ReportGenerator> implements Provider<ReportGenerator>, MembersInjector<ReportGenerator> {
  private Binding<ConfigManager> configManager;
  private Binding<TaxCalculator> taxCalculator;
  private Binding<TransactionHeaderDao> transactionHeaderDao;
  private Binding<TransactionLineDao> transactionLineDao;
  private Binding<TransactionFooterDao> transactionFooterDao;

  public ReportGenerator$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key with the
    // "members/" prefix. false marks the binding as not singleton, so each get() builds a fresh
    // ReportGenerator. ReportGenerator.class is passed as the object that requires it.
    super("com.lorbedex.oos.pos.business.engine.ReportGenerator", "members/com.lorbedex.oos.pos.business.engine.ReportGenerator", false, ReportGenerator.class);
  }

  /**
   * Requests the bindings of all fields injected into {@link ReportGenerator}.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names held as strings, so moving or renaming a dependency
    // type needs this string changed too; ReportGenerator.class is named as the requester and this
    // adapter's class loader resolves the key.
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", ReportGenerator.class, getClass().getClassLoader());
    taxCalculator = (Binding<TaxCalculator>) linker.requestBinding("com.lorbedex.oos.pos.business.tax.TaxCalculator", ReportGenerator.class, getClass().getClassLoader());
    transactionHeaderDao = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", ReportGenerator.class, getClass().getClassLoader());
    transactionLineDao = (Binding<TransactionLineDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", ReportGenerator.class, getClass().getClassLoader());
    transactionFooterDao = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", ReportGenerator.class, getClass().getClassLoader());
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@code
   * Provider<ReportGenerator>}.
   */
  @Override
  public ReportGenerator get() {
    ReportGenerator result = new ReportGenerator();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code Provider<ReportGenerator>}.
   */
  @Override
  public void injectMembers(ReportGenerator object) {
    // Each value comes from the linked binding's get(), so whether instances are shared follows
    // that binding's own scope.
    object.configManager = configManager.get();
    object.taxCalculator = taxCalculator.get();
    object.transactionHeaderDao = transactionHeaderDao.get();
    object.transactionLineDao = transactionLineDao.get();
    object.transactionFooterDao = transactionFooterDao.get();
  }

  /**
   * Adds each binding of {@code ReportGenerator}'s {@code @Inject} constructor
   * dependencies to {@code bindings}, and its members injections to
   * {@code membersInjectionBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> membersInjectionBindings) {
    // Every dependency goes into membersInjectionBindings and none into bindings, because
    // ReportGenerator is built with a no-argument constructor.
    membersInjectionBindings.add(configManager);
    membersInjectionBindings.add(taxCalculator);
    membersInjectionBindings.add(transactionHeaderDao);
    membersInjectionBindings.add(transactionLineDao);
    membersInjectionBindings.add(transactionFooterDao);
  }

}
