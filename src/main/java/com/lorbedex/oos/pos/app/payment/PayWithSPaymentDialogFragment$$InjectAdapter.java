package com.lorbedex.oos.pos.app.payment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding[T] contains all the information an ObjectGraph needs to provide instances of type T. Concrete implementations of this class implement various steps of satisfying dependencies.
 */
public final class PayWithSPaymentDialogFragment$$InjectAdapter extends Binding<PayWithSPaymentDialogFragment> implements Provider<PayWithSPaymentDialogFragment>, MembersInjector<PayWithSPaymentDialogFragment> {
  private Binding engineBinding;
  private Binding configBinding;
  private Binding serviceBinding;
  private Binding superBinding;

  public PayWithSPaymentDialogFragment$$InjectAdapter() {
    // Unlike the task adapter, this one has a provide key, so it can also create instances through
    // get().
    super("com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment", 
    	false, 
    	PayWithSPaymentDialogFragment.class);
  }

  /**
   * Used internally to create instances of PayWithSPaymentDialogFragment.  Returns an instance on which injections have been performed.
   */
  @Override
  public PayWithSPaymentDialogFragment get() {
    // Uses the public no-arg constructor. The arguments set by the create factories are not
    // applied here.
    PayWithSPaymentDialogFragment result = new PayWithSPaymentDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Attach this Binding and other Bindings that it requires.
   */
  @Override
  @SuppressWarnings("unchecked") 
  public void attach(Linker linker) {
    // Keys must match the injected field types. attach must run before get or injectMembers, or
    // these bindings are null.
    engineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithSPaymentDialogFragment.class, PayWithSPaymentDialogFragment$$InjectAdapter.class.getClassLoader());
    configBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithSPaymentDialogFragment.class, PayWithSPaymentDialogFragment$$InjectAdapter.class.getClassLoader());
    serviceBinding = linker.requestBinding("com.lorbedex.oos.pos.app.service.SPaymentService", PayWithSPaymentDialogFragment.class, PayWithSPaymentDialogFragment$$InjectAdapter.class.getClassLoader());
    // Superclass members binding. The trailing flags let that class have no injections of its own.
    superBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", PayWithSPaymentDialogFragment.class, PayWithSPaymentDialogFragment$$InjectAdapter.class.getClassLoader(), 
      false, true);
  }

  /**
   * Adds this binding's direct dependencies to the provided set.
   */
  @Override
  @SuppressWarnings("unchecked") 
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(engineBinding);
    injectMembersBindings.add(configBinding);
    injectMembersBindings.add(serviceBinding);
    injectMembersBindings.add(superBinding);
  }

  /**
   * Assigns regular fields
   */
  @Override
  @SuppressWarnings("unchecked") 
  public void injectMembers(PayWithSPaymentDialogFragment object) {
    // Direct field writes, so the @Inject fields must not be private. Superclass members are
    // injected last.
    object.posEngine = (com.lorbedex.oos.pos.business.engine.PosEngine)engineBinding.get();
    object.configManager = (com.lorbedex.oos.pos.business.config.ConfigManager)configBinding.get();
    object.paymentService = (com.lorbedex.oos.pos.app.service.SPaymentService)serviceBinding.get();
    superBinding.injectMembers(object);
  }

}
