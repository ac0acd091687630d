/*
 * Creates and fills PayWithSumupDialogFragment for Dagger. get builds the fragment with its
 * no-argument constructor and passes it to injectMembers. injectMembers sets PosEngine,
 * ConfigManager and PosEngineEventDispatcher, then lets the PosDialogFragment binding fill the
 * inherited fields. attach has to run before get or injectMembers, because the binding fields are
 * null until then.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger to inject the dependencies of PayWithSumupDialogFragment
 */
public final class PayWithSumupDialogFragment$$InjectAdapter extends Binding<PayWithSumupDialogFragment> implements Provider<PayWithSumupDialogFragment>, MembersInjector<PayWithSumupDialogFragment> {
  private Binding<PosEngine> posEngine;
  private Binding<ConfigManager> configManager;
  private Binding<PosEngineEventDispatcher> eventDispatcher;
  private Binding<PosDialogFragment> supertype;

  public PayWithSumupDialogFragment$$InjectAdapter() {
    // Unlike a members-only binding, this one has a non-null provide key, so the fragment can
    // itself be requested from the graph as well as injected in place.
    super("com.lorbedex.oos.pos.app.payment.PayWithSumupDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithSumupDialogFragment", false, PayWithSumupDialogFragment.class);
  }

  @Override public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithSumupDialogFragment.class, PayWithSumupDialogFragment$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithSumupDialogFragment.class, PayWithSumupDialogFragment$$InjectAdapter.class.getClassLoader());
    eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", PayWithSumupDialogFragment.class, PayWithSumupDialogFragment$$InjectAdapter.class.getClassLoader());
    // The members key fills the @Inject fields declared in PosDialogFragment.
    supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", PayWithSumupDialogFragment.class, PayWithSumupDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * A new fragment on every call; nothing is cached.
   */
  @Override public PayWithSumupDialogFragment get() {
    PayWithSumupDialogFragment result = new PayWithSumupDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PayWithSumupDialogFragment object) {
    object.posEngine = posEngine.get();
    object.configManager = configManager.get();
    object.eventDispatcher = eventDispatcher.get();
    // The fragment's own fields are set first, then the superclass's.
    supertype.injectMembers(object);
  }

  /**
   * All four bindings are listed as members-injection dependencies so the graph links them before
   * use.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(eventDispatcher);
    injectMembersBindings.add(supertype);
  }
}
