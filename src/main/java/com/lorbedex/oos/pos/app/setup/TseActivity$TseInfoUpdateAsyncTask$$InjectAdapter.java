/*
 * Dagger members injector for TseActivity.TseInfoUpdateAsyncTask. It has no provide key and does
 * not implement Provider, so it can only fill an instance that already exists. attach resolves
 * TseService and the PosAsyncTask members binding. injectMembers sets tseService and then fills
 * the inherited PosAsyncTask fields.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TseActivity$TseInfoUpdateAsyncTask$$InjectAdapter extends Binding<TseActivity.TseInfoUpdateAsyncTask> implements MembersInjector<TseActivity.TseInfoUpdateAsyncTask> {
  private Binding<TseService> tseServiceBinding;
  private Binding<PosAsyncTask> posAsyncTaskBinding;

  public TseActivity$TseInfoUpdateAsyncTask$$InjectAdapter() {
    // The null first argument means no binding is registered that creates this task; the task is
    // always built with its own constructor and only has its fields injected.
    super(null, "members/com.lorbedex.oos.pos.app.setup.TseActivity$TseInfoUpdateAsyncTask", false, TseActivity.TseInfoUpdateAsyncTask.class);
  }

  @Override
  public void attach(Linker linker) {
    tseServiceBinding = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", TseActivity.TseInfoUpdateAsyncTask.class, TseActivity$TseInfoUpdateAsyncTask$$InjectAdapter.class.getClassLoader());
    posAsyncTaskBinding = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", TseActivity.TseInfoUpdateAsyncTask.class, TseActivity$TseInfoUpdateAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(tseServiceBinding);
    injectMembersBindings.add(posAsyncTaskBinding);
  }

  @Override
  public void injectMembers(TseActivity.TseInfoUpdateAsyncTask object) {
    // runTask reads this field, so it must be set before the task runs.
    object.tseService = tseServiceBinding.get();
    // Inherited PosAsyncTask fields are filled after the task's own service field.
    posAsyncTaskBinding.injectMembers(object);
  }

}
