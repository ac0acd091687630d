package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class responsible for performing the dependency injection for {@link UpdateDeviceConfigurationAsyncTask}.
 */
public final class UpdateDeviceConfigurationAsyncTask$$InjectAdapter extends Binding<UpdateDeviceConfigurationAsyncTask> implements MembersInjector<UpdateDeviceConfigurationAsyncTask> {
  private Binding<ConfigManager> configManager;
  private Binding<PosEngine> posEngine;
  private Binding<PosAsyncTask> supertype;

  public UpdateDeviceConfigurationAsyncTask$$InjectAdapter() {
    // The provide key is null: this adapter is no Provider and only injects fields into instances
    // built by the task's own constructors.
    super(null, "members/com.lorbedex.oos.pos.app.setup.UpdateDeviceConfigurationAsyncTask", false, UpdateDeviceConfigurationAsyncTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", UpdateDeviceConfigurationAsyncTask.class, getClass().getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", UpdateDeviceConfigurationAsyncTask.class, getClass().getClassLoader());
    // False lets PosAsyncTask have no injectable fields. True requests it as a library binding.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", UpdateDeviceConfigurationAsyncTask.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects the {@code @Inject} fields of the provided instance, then those of its supertype.
   */
  @Override
  public void injectMembers(UpdateDeviceConfigurationAsyncTask object) {
    // Fields of this class first, then those of PosAsyncTask.
    object.configManager = configManager.get();
    object.posEngine = posEngine.get();
    supertype.injectMembers(object);
  }

  /**
   * Adds the bindings of this instance's dependencies to the {@code
   * injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Members bindings only. Nothing is needed to construct the task.
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(supertype);
  }
}
