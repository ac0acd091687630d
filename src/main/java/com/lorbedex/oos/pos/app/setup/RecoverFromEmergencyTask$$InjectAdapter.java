/*
 * Lets Dagger fill the injected fields of an existing RecoverFromEmergencyTask. attach resolves a
 * PosManager binding and the members binding of PosAsyncTask, and getDependencies lists both as
 * member-injection dependencies. injectMembers sets posManager and then passes the object on, so
 * the base class's injected fields are filled too. attach must run first or both bindings are
 * null.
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
public final class RecoverFromEmergencyTask$$InjectAdapter extends Binding<RecoverFromEmergencyTask> implements MembersInjector<RecoverFromEmergencyTask> {
  private Binding posManagerBinding;
  private Binding supertypeBinding;

  public RecoverFromEmergencyTask$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.setup.RecoverFromEmergencyTask", false, RecoverFromEmergencyTask.class);
  }

  @Override
  public void attach(Linker linker) {
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", RecoverFromEmergencyTask.class, RecoverFromEmergencyTask$$InjectAdapter.class.getClassLoader());
    // The PosAsyncTask members key has the members/ prefix, so it asks for field injection of the
    // base type rather than a provider of it.
    supertypeBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", RecoverFromEmergencyTask.class, RecoverFromEmergencyTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public void injectMembers(RecoverFromEmergencyTask object) {
    // The binding's get returns an untyped value, hence the cast to PosManager before the
    // assignment.
    object.posManager = (PosManager)posManagerBinding.get();
    supertypeBinding.injectMembers(object);
  }

}
