package com.lorbedex.oos.pos.app.payment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding[T] contains all the information an ObjectGraph needs to provide instances of type T. Concrete implementations of this class implement various steps of satisfying dependencies.
 */
public final class PayWithOnlineAccountTask$$InjectAdapter extends Binding<PayWithOnlineAccountTask> implements MembersInjector<PayWithOnlineAccountTask> {
  private Binding engineBinding;
  private Binding serverBinding;
  private Binding superBinding;

  public PayWithOnlineAccountTask$$InjectAdapter() {
    // A null provide key makes this a members-only binding. It injects fields into a task created
    // elsewhere and never creates one itself.
    super(null, "members/com.lorbedex.oos.pos.app.payment.PayWithOnlineAccountTask", 
    	false, 
    	PayWithOnlineAccountTask.class);
  }

  /**
   * Assigns regular fields
   */
  @Override
  @SuppressWarnings("unchecked") 
  public void injectMembers(PayWithOnlineAccountTask object) {
    // Fields are assigned directly, so they must stay non-private and in the same package. Own
    // fields are set first, then the superclass's.
    object.posEngine = (com.lorbedex.oos.pos.business.engine.PosEngine)engineBinding.get();
    object.serverCommunication = (com.lorbedex.oos.comm.common.ServerCommunication)serverBinding.get();
    superBinding.injectMembers(object);
  }

  /**
   * Attach this Binding and other Bindings that it requires.
   */
  @Override
  @SuppressWarnings("unchecked") 
  public void attach(Linker linker) {
    // attach must run before injectMembers, or these bindings are still null.
    engineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithOnlineAccountTask.class, PayWithOnlineAccountTask$$InjectAdapter.class.getClassLoader());
    serverBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", PayWithOnlineAccountTask.class, PayWithOnlineAccountTask$$InjectAdapter.class.getClassLoader());
    // Superclass members binding. The trailing flags allow that class to have no injections.
    superBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PayWithOnlineAccountTask.class, PayWithOnlineAccountTask$$InjectAdapter.class.getClassLoader(), 
      false, true);
  }

  /**
   * Adds this binding's direct dependencies to the provided set.
   */
  @Override
  @SuppressWarnings("unchecked") 
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(engineBinding);
    injectMembersBindings.add(serverBinding);
    injectMembersBindings.add(superBinding);
  }

}
