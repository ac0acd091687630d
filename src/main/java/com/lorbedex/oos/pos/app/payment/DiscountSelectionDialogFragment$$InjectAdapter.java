/*
 * Lets Dagger both build a DiscountSelectionDialogFragment and fill its injected fields. attach
 * resolves bindings for the config manager, the POS engine and the members of the
 * PosDialogFragment superclass. get then builds the fragment with its no-argument constructor and
 * passes it to injectMembers, which sets the two fields and hands the superclass fields to the
 * parent binding. getDependencies reports all three bindings as members-injection dependencies, so
 * attach must run before get, injectMembers or getDependencies; until then the binding fields are
 * null.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <b>Dagger</b> injection adapter for class DiscountSelectionDialogFragment. This adapter implements
 * the <code>injectMembers</code> method in order to inject fields marked with <b>@Inject</b>
 * annotation.
 * 
 */
public final class DiscountSelectionDialogFragment$$InjectAdapter extends Binding<DiscountSelectionDialogFragment>
    implements Provider<DiscountSelectionDialogFragment>, MembersInjector<DiscountSelectionDialogFragment> {
  private Binding configManagerBinding;
  private Binding posEngineBinding;
  private Binding fragmentMembersBinding;

  /**
   * Constructor for DiscountSelectionDialogFragment$$InjectAdapter.
   * 
   * Calls super to register injection of fields and construction of objects.
   * 
   */
  public DiscountSelectionDialogFragment$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key; false marks
    // the binding as not singleton.
    super("com.lorbedex.oos.pos.app.payment.DiscountSelectionDialogFragment", "members/com.lorbedex.oos.pos.app.payment.DiscountSelectionDialogFragment", false,
        DiscountSelectionDialogFragment.class);
  }

  @Override
  public DiscountSelectionDialogFragment get() {
    DiscountSelectionDialogFragment result = new DiscountSelectionDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void attach(Linker linker) {
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", DiscountSelectionDialogFragment.class,
        DiscountSelectionDialogFragment$$InjectAdapter.class.getClassLoader());
    posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", DiscountSelectionDialogFragment.class,
        DiscountSelectionDialogFragment$$InjectAdapter.class.getClassLoader());
    // The members/ prefix asks for a binding that fills fields of an existing object rather than
    // one that creates a new object.
    fragmentMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", DiscountSelectionDialogFragment.class,
        DiscountSelectionDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void injectMembers(DiscountSelectionDialogFragment object) {
    // The casts hold only if the linker resolved each key to the matching type.
    object.configManager = (ConfigManager) configManagerBinding.get();
    object.posEngine = (PosEngine) posEngineBinding.get();
    // Superclass fields are injected after this class's own two fields.
    fragmentMembersBinding.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the injectMembers set is filled, because get needs no constructor arguments.
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(posEngineBinding);
    injectMembersBindings.add(fragmentMembersBinding);
  }
}
