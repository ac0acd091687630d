/*
 * Lets the injector build AfterClosePosActivity and fill its paymentService field. attach looks up
 * the SPaymentService binding and the PosActivity members binding, and get and injectMembers need
 * those lookups done first. injectMembers sets paymentService, then hands the object to the
 * PosActivity binding so the fields the superclass declares for injection are filled as well.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.service.SPaymentService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AfterClosePosActivity$$InjectAdapter extends Binding<AfterClosePosActivity> implements Provider<AfterClosePosActivity>, MembersInjector<AfterClosePosActivity> {
  private Binding paymentServiceBinding;
  private Binding posActivityBinding;

  public AfterClosePosActivity$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.setup.AfterClosePosActivity", "members/com.lorbedex.oos.pos.app.setup.AfterClosePosActivity", false, AfterClosePosActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    paymentServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.app.service.SPaymentService", AfterClosePosActivity.class, AfterClosePosActivity$$InjectAdapter.class.getClassLoader());
    // The superclass members key is requested with mustHaveInjections false and library true, so
    // linking does not depend on PosActivity having injections of its own.
    posActivityBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", AfterClosePosActivity.class, AfterClosePosActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public AfterClosePosActivity get() {
    AfterClosePosActivity result = new AfterClosePosActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AfterClosePosActivity object) {
    object.paymentService = (SPaymentService) paymentServiceBinding.get();
    posActivityBinding.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members-injection set. Construction needs none, because the
    // constructor takes no arguments.
    injectMembersBindings.add(paymentServiceBinding);
    injectMembersBindings.add(posActivityBinding);
  }
}
