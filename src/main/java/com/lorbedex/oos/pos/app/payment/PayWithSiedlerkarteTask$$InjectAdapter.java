/*
 * Fills the @Inject fields of an existing PayWithSiedlerkarteTask for Dagger. attach looks up the
 * PosEngine, ConfigManager and PosAsyncTask members bindings by key. getDependencies reports those
 * bindings to the graph. injectMembers copies instances into the task and then lets the supertype
 * binding fill the inherited fields. attach has to run before injectMembers, because the three
 * binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class used by Dagger to inject the dependencies of PayWithSiedlerkarteTask
 */
public final class PayWithSiedlerkarteTask$$InjectAdapter extends Binding<PayWithSiedlerkarteTask> implements MembersInjector<PayWithSiedlerkarteTask> {
  private Binding<PosEngine> posEngine;
  private Binding<ConfigManager> configManager;
  private Binding<PosAsyncTask> supertype;

  public PayWithSiedlerkarteTask$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it can fill a task that already
    // exists but cannot construct one.
    super(null, "members/com.lorbedex.oos.pos.app.payment.PayWithSiedlerkarteTask", false, PayWithSiedlerkarteTask.class);
  }

  @Override public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithSiedlerkarteTask.class, PayWithSiedlerkarteTask$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithSiedlerkarteTask.class, PayWithSiedlerkarteTask$$InjectAdapter.class.getClassLoader());
    // Requested under the members key so that the @Inject fields declared in PosAsyncTask itself
    // are also filled.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PayWithSiedlerkarteTask.class, PayWithSiedlerkarteTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, because this adapter
    // never provides an instance through get().
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(PayWithSiedlerkarteTask object) {
    object.posEngine = posEngine.get();
    object.configManager = configManager.get();
    // The subclass's own fields are set first, then the superclass's.
    supertype.injectMembers(object);
  }
}
