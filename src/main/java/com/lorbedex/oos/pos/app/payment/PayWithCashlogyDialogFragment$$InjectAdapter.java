package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@code com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment}.
 * It provides a new instance through a no-args constructor and is injectable.
 */
public final class PayWithCashlogyDialogFragment$$InjectAdapter extends Binding<PayWithCashlogyDialogFragment> implements Provider<PayWithCashlogyDialogFragment>, MembersInjector<PayWithCashlogyDialogFragment> {
  private Binding<PosEngine> posEngine;
  private Binding<ConfigManager> configManager;
  private Binding<PosDialogFragment> supertype;


  /**
   * Creates a new binding to {@code com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment}
   */
  public PayWithCashlogyDialogFragment$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment", false, PayWithCashlogyDialogFragment.class);
  }


  /**
   * Links the dependencies of {@code com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment}
   * to the injection context. This includes the bindings for the dependencies of this type and
   * the binding for the base class.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithCashlogyDialogFragment.class, PayWithCashlogyDialogFragment$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithCashlogyDialogFragment.class, PayWithCashlogyDialogFragment$$InjectAdapter.class.getClassLoader());
    supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", PayWithCashlogyDialogFragment.class, PayWithCashlogyDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }


  /**
   * Provides all dependencies of {@code com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment}
   * to the injection context. This includes dependencies inherited from parent types.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembers) {
    injectMembers.add(posEngine);
    injectMembers.add(configManager);
    injectMembers.add(supertype);
  }


  /**
   * Returns a newly allocated {@code com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment}
   * instance with its members injected.
   */
  @Override public PayWithCashlogyDialogFragment get() {
    PayWithCashlogyDialogFragment result = new PayWithCashlogyDialogFragment();
    injectMembers(result);
    return result;
  }


  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance,
   * as well as any inherited through it parent types.
   */
  @Override public void injectMembers(PayWithCashlogyDialogFragment object) {
    object.posEngine = posEngine.get();
    object.configManager = configManager.get();
    supertype.injectMembers(object);
  }

}
