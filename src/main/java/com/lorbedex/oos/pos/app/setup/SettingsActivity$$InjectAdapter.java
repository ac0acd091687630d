/*
 * Supplies and fills SettingsActivity instances for the Dagger object graph. attach must run
 * first, because get and injectMembers read the fields it sets. It resolves the PosEngine and
 * SPaymentService bindings plus the members binding of GuardedActivity. get builds the activity
 * with its no-argument constructor and then injects it. injectMembers sets the two fields and
 * hands the same object to the GuardedActivity binding so inherited fields are filled too.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.service.SPaymentService;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Factory for dependency injection via Dagger.
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> implements Provider<SettingsActivity>, MembersInjector<SettingsActivity> {
  private Binding posEngine;
  private Binding sPaymentService;
  private Binding supertype;

  public SettingsActivity$$InjectAdapter() {
    // The first key names the provided type and the second its members. The false flag marks the
    // binding as not a singleton, so each get call yields a new activity.
    super("com.lorbedex.oos.pos.app.setup.SettingsActivity", "members/com.lorbedex.oos.pos.app.setup.SettingsActivity", false, SettingsActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    posEngine = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", SettingsActivity.class, SettingsActivity$$InjectAdapter.class.getClassLoader());
    sPaymentService = linker.requestBinding("com.lorbedex.oos.pos.app.service.SPaymentService", SettingsActivity.class, SettingsActivity$$InjectAdapter.class.getClassLoader());
    supertype = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.GuardedActivity", SettingsActivity.class, SettingsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(sPaymentService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    object.posEngine = (PosEngine) posEngine.get();
    object.sPaymentService = (SPaymentService) sPaymentService.get();
    supertype.injectMembers(object);
  }

}
