/*
 * Lets the dependency-injection graph create and fill an OnlinePaymentActivity. attach looks up
 * bindings for the three injected services and for the PosActivity members. get builds a new
 * activity and passes it to injectMembers, which fills the service fields and then lets the
 * superclass binding inject inherited members. getDependencies reports the same four bindings so
 * the graph can link them. attach must run before get or injectMembers, since the binding fields
 * stay null until then.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OnlinePaymentActivity$$InjectAdapter extends Binding<OnlinePaymentActivity> implements Provider<OnlinePaymentActivity>, MembersInjector<OnlinePaymentActivity> {
  private Binding<ServerCommunication> serverCommunication;
  private Binding<PrintService> printService;
  private Binding<PosEngineEventDispatcher> eventDispatcher;
  private Binding<PosActivity> supertype;

  public OnlinePaymentActivity$$InjectAdapter() {
    // The plain key serves get, and the "members/" key serves member injection alone; false marks
    // it as not a singleton, so every get builds a fresh activity.
    super("com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity", "members/com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity", false, OnlinePaymentActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", OnlinePaymentActivity.class, getClass().getClassLoader());
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", OnlinePaymentActivity.class, getClass().getClassLoader());
    eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", OnlinePaymentActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only its field injection is used and
    // PosActivity is never constructed through this binding.
    supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", OnlinePaymentActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public OnlinePaymentActivity get() {
    OnlinePaymentActivity result = new OnlinePaymentActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OnlinePaymentActivity object) {
    object.serverCommunication = serverCommunication.get();
    object.printService = printService.get();
    object.eventDispatcher = eventDispatcher.get();
    // The superclass fields are filled after this class's own three fields.
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set and none into the get set, because the no-argument
    // constructor needs nothing and every dependency is a field.
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(printService);
    injectMembersBindings.add(eventDispatcher);
    injectMembersBindings.add(supertype);
  }

}
