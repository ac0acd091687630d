package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class responsible for performing the dependency injection for {@link UpdateMasterDataAsyncTask}.
 */
public final class UpdateMasterDataAsyncTask$$InjectAdapter extends Binding<UpdateMasterDataAsyncTask> implements MembersInjector<UpdateMasterDataAsyncTask> {
  /**
   * Bindings for configManager and the PosAsyncTask members. They stay null until attach runs.
   */
  private Binding<ConfigManager> configManager;
  private Binding<PosAsyncTask> supertype;

  public UpdateMasterDataAsyncTask$$InjectAdapter() {
    // The provide key is null because the task is built by its own constructor and only has fields
    // injected.
    super(null, "members/com.lorbedex.oos.pos.app.setup.UpdateMasterDataAsyncTask", false, UpdateMasterDataAsyncTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", UpdateMasterDataAsyncTask.class, getClass().getClassLoader());
    // False lets PosAsyncTask have no injectable fields. True requests it as a library binding.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", UpdateMasterDataAsyncTask.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects the {@code @Inject} fields of the provided instance, then those of its supertype.
   */
  @Override
  public void injectMembers(UpdateMasterDataAsyncTask object) {
    // Own field first, then PosAsyncTask's fields.
    object.configManager = configManager.get();
    supertype.injectMembers(object);
  }

  /**
   * Adds the bindings of this instance's dependencies to the {@code
   * injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }
}
