/*
 * Lets Dagger fill the injected fields of an existing PublishDataAsyncTask. attach resolves a
 * PosManager binding and the members binding of PosAsyncTask. getDependencies reports both
 * bindings to the graph. injectMembers then uses them in order. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of dependencies and a {@code MembersInjector} of members.
 */
public final class PublishDataAsyncTask$$InjectAdapter extends Binding<PublishDataAsyncTask> implements MembersInjector<PublishDataAsyncTask> {
  private Binding posManagerBinding;
  private Binding supertypeBinding;

  public PublishDataAsyncTask$$InjectAdapter() {
    // A null provide key with a members key means this binding only injects an existing instance
    // and never constructs one; false marks it as not a singleton.
    super(null, "members/com.lorbedex.oos.pos.app.setup.PublishDataAsyncTask", false, PublishDataAsyncTask.class);
  }

  @Override
  public void attach(Linker linker) {
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PublishDataAsyncTask.class, PublishDataAsyncTask$$InjectAdapter.class.getClassLoader());
    supertypeBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PublishDataAsyncTask.class, PublishDataAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public void injectMembers(PublishDataAsyncTask object) {
    // The subclass field is set first, and the supertype binding then fills the fields
    // PosAsyncTask declares on the same object.
    object.posManager = (PosManager)posManagerBinding.get();
    supertypeBinding.injectMembers(object);
  }

}
