/*
 * Wires a PaymentTriggerHandler for Dagger. attach resolves bindings for the handler's three
 * injected fields and the members binding of PaymentComponentHandler, and getDependencies reports
 * all four so the linker can check them. get builds the handler with its no-argument constructor
 * and then runs injectMembers. injectMembers fills the three fields and then delegates to the
 * superclass binding. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.service.CashmaticService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation that will instantiate
 * the {@link com.lorbedex.oos.pos.app.payment.PaymentTriggerHandler}
 * instance
 * 
 */
public final class PaymentTriggerHandler$$InjectAdapter extends Binding<PaymentTriggerHandler>
implements Provider<PaymentTriggerHandler>, MembersInjector<PaymentTriggerHandler> {
  private Binding<ConfigManager> configManager;
  private Binding<PosEngine> posEngine;
  private Binding<CashmaticService> cashmaticService;
  private Binding<PaymentComponentHandler> supertype;

  public PaymentTriggerHandler$$InjectAdapter() {
    // The first key lets the linker provide whole instances and the second lets it inject fields
    // into existing ones. false marks the binding as not singleton, so each get call builds a new
    // handler.
    super("com.lorbedex.oos.pos.app.payment.PaymentTriggerHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentTriggerHandler", false, PaymentTriggerHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PaymentTriggerHandler.class, getClass().getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PaymentTriggerHandler.class, getClass().getClassLoader());
    cashmaticService = (Binding<CashmaticService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.CashmaticService", PaymentTriggerHandler.class, getClass().getClassLoader());
    // The superclass is requested by its members key with mustHaveInjections false and library
    // true, so PaymentComponentHandler need not declare injections of its own.
    supertype = (Binding<PaymentComponentHandler>) linker.requestBinding("members/com.lorbedex.oos.pos.app.payment.PaymentComponentHandler", PaymentTriggerHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(cashmaticService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PaymentTriggerHandler get() {
    PaymentTriggerHandler result = new PaymentTriggerHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaymentTriggerHandler object) {
    object.configManager = configManager.get();
    object.posEngine = posEngine.get();
    object.cashmaticService = cashmaticService.get();
    // The superclass binding runs after this class's own three fields are set, so inherited fields
    // are filled last.
    supertype.injectMembers(object);
  }

}
