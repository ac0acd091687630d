/*
 * Dagger member-injection binding for PosEngineClientOpenTask. attach resolves a PosManager
 * binding and the members binding of OpenPosTask. injectMembers sets this class's posManager
 * field, then lets the OpenPosTask binding inject the inherited members.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the generated {@code com.lorbedex.oos.pos.app.setup.PosEngineClientOpenTask$$InjectAdapter}
 *     class.
 */
public final class PosEngineClientOpenTask$$InjectAdapter extends Binding<PosEngineClientOpenTask> implements MembersInjector<PosEngineClientOpenTask> {
  private Binding<PosManager> posManager;
  private Binding<OpenPosTask> superBinding;

  /**
   * The provide key is null, so this binding only injects members into tasks that were built
   * elsewhere with the constructor's arguments.
   */
  public PosEngineClientOpenTask$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.setup.PosEngineClientOpenTask", NOT_SINGLETON, PosEngineClientOpenTask.class);
  }

  /**
   * The subclass field is set before the superclass's injected members.
   */
  @Override public void injectMembers(PosEngineClientOpenTask object) {
    object.posManager = posManager.get();
    superBinding.injectMembers(object);
  }

  /**
   * Must run before injectMembers, because both bindings are resolved here.
   */
  @Override public void attach(Linker linker) {
    posManager = (Binding<PosManager>)linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PosEngineClientOpenTask.class, getClass().getClassLoader());
    superBinding = (Binding<OpenPosTask>)linker.requestBinding("members/com.lorbedex.oos.pos.app.setup.OpenPosTask", PosEngineClientOpenTask.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Reports both bindings as needed only for member injection; none are reported as get
   * dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(superBinding);
  }
}
