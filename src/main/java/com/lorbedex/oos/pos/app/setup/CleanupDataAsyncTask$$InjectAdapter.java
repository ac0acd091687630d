/*
 * Gives Dagger member injection for CleanupDataAsyncTask. attach looks up the PosManager binding
 * and the members binding of PosAsyncTask. getDependencies reports both as member-injection
 * dependencies. injectMembers sets posManager and then hands the object to the superclass binding
 * so inherited fields are filled as well. attach has to run before injectMembers, because both
 * bindings are null until then.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CleanupDataAsyncTask$$InjectAdapter extends Binding<CleanupDataAsyncTask> implements MembersInjector<CleanupDataAsyncTask> {
  private Binding<PosManager> posManager;
  private Binding<PosAsyncTask> supertype;

  public CleanupDataAsyncTask$$InjectAdapter() {
    // The null provide key makes this a members-only binding with no get, so instances must be
    // built elsewhere and then injected.
    super(null, "members/com.lorbedex.oos.pos.app.setup.CleanupDataAsyncTask", NOT_SINGLETON, CleanupDataAsyncTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posManager = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", CleanupDataAsyncTask.class, getClass().getClassLoader());
    // The last two flags ask for the supertype binding without requiring it to have injections and
    // as a library binding.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", CleanupDataAsyncTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CleanupDataAsyncTask object) {
    object.posManager = posManager.get();
    supertype.injectMembers(object);
  }

}
