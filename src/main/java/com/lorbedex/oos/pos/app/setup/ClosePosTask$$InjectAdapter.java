/*
 * Dagger members-injection binding for ClosePosTask. The linker first calls attach, which resolves
 * the PosManager binding and the members binding of PosAsyncTask. getDependencies reports both
 * bindings so the graph can check them. injectMembers then sets posManager and hands the same
 * object to the superclass binding. attach must run before injectMembers, since both binding
 * fields start null.
 */
package com.lorbedex.oos.pos.app.setup;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding} of injectable members on {@link com.lorbedex.oos.pos.app.setup.ClosePosTask}.
 */
public final class ClosePosTask$$InjectAdapter extends Binding<com.lorbedex.oos.pos.app.setup.ClosePosTask> implements MembersInjector<com.lorbedex.oos.pos.app.setup.ClosePosTask> {
  private Binding posManagerBinding;
  private Binding superBinding;

  public ClosePosTask$$InjectAdapter() {
    // A null provide key with a members/ key makes this binding inject fields into an existing
    // ClosePosTask without ever constructing one; false marks it as not a singleton.
    super(null, "members/com.lorbedex.oos.pos.app.setup.ClosePosTask", false, com.lorbedex.oos.pos.app.setup.ClosePosTask.class);
  }

  @Override
  public void attach(Linker linker) {
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", com.lorbedex.oos.pos.app.setup.ClosePosTask.class, ClosePosTask$$InjectAdapter.class.getClassLoader());
    // Requests the superclass's members binding so that fields declared on PosAsyncTask are filled
    // as well, looked up through this adapter's class loader.
    superBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", com.lorbedex.oos.pos.app.setup.ClosePosTask.class, ClosePosTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(superBinding);
  }

  @Override
  public void injectMembers(com.lorbedex.oos.pos.app.setup.ClosePosTask object) {
    object.posManager = (com.lorbedex.oos.pos.business.setup.PosManager) posManagerBinding.get();
    superBinding.injectMembers(object);
  }

}
