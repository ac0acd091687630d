package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class responsible for performing the dependency injection for {@link UpdatePairingDataTask}.
 */
public final class UpdatePairingDataTask$$InjectAdapter extends Binding<UpdatePairingDataTask> implements MembersInjector<UpdatePairingDataTask> {
  /**
   * Bindings for posManager and the PosAsyncTask members. They stay null until attach runs.
   */
  private Binding<PosManager> posManager;
  private Binding<PosAsyncTask> supertype;

  public UpdatePairingDataTask$$InjectAdapter() {
    // The provide key is null because the task is created through its own constructor and only has
    // fields injected.
    super(null, "members/com.lorbedex.oos.pos.app.setup.UpdatePairingDataTask", false, UpdatePairingDataTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posManager = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", UpdatePairingDataTask.class, getClass().getClassLoader());
    // False lets PosAsyncTask have no injectable fields. True requests it as a library binding.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", UpdatePairingDataTask.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects the {@code @Inject} fields of the provided instance, then those of its supertype.
   */
  @Override
  public void injectMembers(UpdatePairingDataTask object) {
    // posManager is set before PosAsyncTask's fields are injected.
    object.posManager = posManager.get();
    supertype.injectMembers(object);
  }

  /**
   * Adds the bindings of this instance's dependencies to the {@code
   * injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(supertype);
  }
}
