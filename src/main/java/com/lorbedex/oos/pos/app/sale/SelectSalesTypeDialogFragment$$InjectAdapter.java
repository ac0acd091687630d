package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object that can have its members injected.
 * This binding injects into the fields and methods, but does not inject a constructor.
 */
public final class SelectSalesTypeDialogFragment$$InjectAdapter extends Binding<SelectSalesTypeDialogFragment> implements Provider<SelectSalesTypeDialogFragment>, MembersInjector<SelectSalesTypeDialogFragment> {
  private Binding<ConfigManager> configManager;
  private Binding<PosEngine> posEngine;
  private Binding<PosDialogFragment> supertype;

  /**
   * The provide key and the members key are both the class name. false marks the binding as not a
   * singleton.
   */
  public SelectSalesTypeDialogFragment$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment", "members/com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment", false, SelectSalesTypeDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", SelectSalesTypeDialogFragment.class, getClass().getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", SelectSalesTypeDialogFragment.class, getClass().getClassLoader());
    // The two trailing flags let PosDialogFragment's members binding be requested even if it has
    // no injections of its own.
    supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", SelectSalesTypeDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Creates a new instance and injects its members.
   */
  public SelectSalesTypeDialogFragment get() {
    // Uses the no-argument constructor and sets no arguments, unlike newPositionInstance and
    // newPluInstance.
    SelectSalesTypeDialogFragment result = new SelectSalesTypeDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects members onto {@code object} using this binding's included
   * dependencies. Dependencies associated with this adapter must have been
   * linked to this adapter before invocation of this method.
   */
  public void injectMembers(SelectSalesTypeDialogFragment object) {
    // This class's own fields are filled before the supertype's members are injected.
    object.configManager = configManager.get();
    object.posEngine = posEngine.get();
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members dependencies. Nothing goes into getBindings because no constructor is
    // injected.
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(supertype);
  }
}
