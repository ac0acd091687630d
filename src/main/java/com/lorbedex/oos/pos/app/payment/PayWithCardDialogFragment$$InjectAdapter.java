/*
 * Builds and fills PayWithCardDialogFragment instances for a Dagger object graph. attach looks up
 * the ConfigManager binding and the members binding of PosDialogFragment through the Linker, and
 * it must run first, since both fields stay null until then. get creates a fragment and passes it
 * to injectMembers, which sets configManager and then lets the superclass binding fill inherited
 * fields. getDependencies reports both bindings to the graph.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PayWithCardDialogFragment$$InjectAdapter extends Binding<PayWithCardDialogFragment> implements Provider<PayWithCardDialogFragment>, MembersInjector<PayWithCardDialogFragment> {
  private Binding<ConfigManager> configManager;
  private Binding<PosDialogFragment> supertype;

  public PayWithCardDialogFragment$$InjectAdapter() {
    // The first key serves requests for the type itself, the "members/" key serves field-only
    // injection, and NOT_SINGLETON makes each get() return a new fragment.
    super("com.lorbedex.oos.pos.app.payment.PayWithCardDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithCardDialogFragment", NOT_SINGLETON, PayWithCardDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithCardDialogFragment.class, getClass().getClassLoader());
    // The "members/" key requests only the injection of PosDialogFragment's own fields, because
    // this adapter already creates the object.
    supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", PayWithCardDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public PayWithCardDialogFragment get() {
    PayWithCardDialogFragment result = new PayWithCardDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PayWithCardDialogFragment object) {
    object.configManager = configManager.get();
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set because the fragment has a no-argument constructor, so the
    // constructor needs no bindings.
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }
}
