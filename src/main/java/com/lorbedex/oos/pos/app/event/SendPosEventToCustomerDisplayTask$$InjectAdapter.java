/*
 * Fills the injected PosEngine field of SendPosEventToCustomerDisplayTask through Dagger's Linker.
 * attach looks up the PosEngine binding. getDependencies reports it as a members-injection
 * dependency. injectMembers writes its current value into the task.
 */
package com.lorbedex.oos.pos.app.event;

import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SendPosEventToCustomerDisplayTask$$InjectAdapter extends Binding<SendPosEventToCustomerDisplayTask> implements MembersInjector<SendPosEventToCustomerDisplayTask> {
  private Binding<PosEngine> posEngine;

  public SendPosEventToCustomerDisplayTask$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.event.SendPosEventToCustomerDisplayTask", false, SendPosEventToCustomerDisplayTask.class);
  }

  @Override
  public void injectMembers(SendPosEventToCustomerDisplayTask object) {
    // attach must have run first; before that posEngine is still null and this call throws.
    object.posEngine = posEngine.get();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", SendPosEventToCustomerDisplayTask.class, SendPosEventToCustomerDisplayTask$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posEngine);
  }
}
