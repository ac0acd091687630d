/*
 * Dagger binding that both creates AutoBreakoverService instances and injects their fields. attach
 * resolves the configuration, POS manager, engine, transaction sender and card payment service
 * bindings, plus the members binding of the PosIntentService superclass. get constructs the
 * service with its no-argument constructor and runs injectMembers on it, which fills the five
 * fields and then the superclass fields. getDependencies lists all six bindings so the linker
 * resolves them before injection.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.business.setup.TransactionDataSender;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides {@link AutoBreakoverService} instances and injects their members upon {@link #injectMembers(Object)} invocation.
 **/
public final class AutoBreakoverService$$InjectAdapter extends Binding<AutoBreakoverService> implements Provider<AutoBreakoverService>, MembersInjector<AutoBreakoverService> {
  private Binding configManagerBinding;
  private Binding posManagerBinding;
  private Binding posEngineBinding;
  private Binding transactionDataSenderBinding;
  private Binding cardPaymentServiceBinding;
  private Binding intentServiceMembersBinding;

  /**
   * Creates an adapter for {@link AutoBreakoverService}'s ctor(s).
   **/
  public AutoBreakoverService$$InjectAdapter() {
    // Both a provide key and a members key are passed, so the graph can request the service itself
    // and can also inject an instance it did not create.
    super("com.lorbedex.oos.pos.app.service.AutoBreakoverService", "members/com.lorbedex.oos.pos.app.service.AutoBreakoverService", NOT_SINGLETON, AutoBreakoverService.class);
  }

  /**
   * Returns a new {@link AutoBreakoverService}.
   **/
  @Override public AutoBreakoverService get() {
    // Construction uses the public no-argument constructor, and members are injected before the
    // instance is returned, so a returned service already has its service fields set.
    AutoBreakoverService result = new AutoBreakoverService();
    injectMembers(result);
    return result;
  }

  /**
   * Prepares the dependencies for injection.
   **/
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", AutoBreakoverService.class, getClass().getClassLoader());
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", AutoBreakoverService.class, getClass().getClassLoader());
    posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", AutoBreakoverService.class, getClass().getClassLoader());
    transactionDataSenderBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.TransactionDataSender", AutoBreakoverService.class, getClass().getClassLoader());
    cardPaymentServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService", AutoBreakoverService.class, getClass().getClassLoader());
    // The superclass is requested by its members key only, so PosIntentService fields are injected
    // through its own adapter rather than constructed here.
    intentServiceMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.service.PosIntentService", AutoBreakoverService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects the target's members.
   **/
  @Override public void injectMembers(AutoBreakoverService targetInstance) {
    // Each field receives the current value of its binding, and the final step delegates to the
    // superclass binding, so subclass fields are set first.
    targetInstance.configManager = (com.lorbedex.oos.pos.business.config.ConfigManager)configManagerBinding.get();
    targetInstance.posManager = (com.lorbedex.oos.pos.business.setup.PosManager)posManagerBinding.get();
    targetInstance.posEngine = (com.lorbedex.oos.pos.business.engine.PosEngine)posEngineBinding.get();
    targetInstance.transactionDataSender = (com.lorbedex.oos.pos.business.setup.TransactionDataSender)transactionDataSenderBinding.get();
    targetInstance.cardPaymentService = (com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService)cardPaymentServiceBinding.get();
    intentServiceMembersBinding.injectMembers(targetInstance);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   **/
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are members-injection bindings; get() needs no constructor arguments, so
    // getBindings stays untouched.
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(posEngineBinding);
    injectMembersBindings.add(transactionDataSenderBinding);
    injectMembersBindings.add(cardPaymentServiceBinding);
    injectMembersBindings.add(intentServiceMembersBinding);
  }

}
