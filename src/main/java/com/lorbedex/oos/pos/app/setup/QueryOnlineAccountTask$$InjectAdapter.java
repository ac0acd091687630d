/*
 * Lets Dagger fill the injected fields of an existing QueryOnlineAccountTask. attach resolves a
 * ServerCommunication binding and the members binding of PosAsyncTask, and getDependencies reports
 * both to the graph. injectMembers assigns serverCommunication first and then delegates the same
 * object to the supertype binding. Both binding fields are null until attach has run.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.comm.common.ServerCommunication;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of dependencies and a {@code MembersInjector} of members.
 */
public final class QueryOnlineAccountTask$$InjectAdapter extends Binding<QueryOnlineAccountTask> implements MembersInjector<QueryOnlineAccountTask> {
  private Binding serverCommunicationBinding;
  private Binding supertypeBinding;

  public QueryOnlineAccountTask$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.setup.QueryOnlineAccountTask", false, QueryOnlineAccountTask.class);
  }

  @Override
  public void attach(Linker linker) {
    serverCommunicationBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", QueryOnlineAccountTask.class, QueryOnlineAccountTask$$InjectAdapter.class.getClassLoader());
    // The trailing false and true mark the base-type binding as not requiring injectable members
    // and as belonging to a library, so it still resolves if PosAsyncTask injects nothing itself.
    supertypeBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", QueryOnlineAccountTask.class, QueryOnlineAccountTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set only, because this adapter injects fields and provides
    // no instances.
    injectMembersBindings.add(serverCommunicationBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public void injectMembers(QueryOnlineAccountTask object) {
    object.serverCommunication = (ServerCommunication)serverCommunicationBinding.get();
    supertypeBinding.injectMembers(object);
  }

}
