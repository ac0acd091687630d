/*
 * Dagger 1 binding that creates BessaActivity instances and fills their injected fields. attach
 * must run before get or injectMembers, because it resolves both dependency bindings through the
 * Linker. getDependencies reports both as members-injection dependencies, so the graph can check
 * and link them. Injection sets the activity's connection service and then hands the object to the
 * PosActivity members binding, so the superclass fields are filled as well.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BessaActivity$$InjectAdapter extends Binding<BessaActivity> implements Provider<BessaActivity>, MembersInjector<BessaActivity> {
  private Binding<BessaConnectionService> connectionService;
  private Binding<PosActivity> supertype;

  public BessaActivity$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key;
    // NOT_SINGLETON makes each get build a new activity.
    super("com.lorbedex.oos.pos.app.setup.BessaActivity", "members/com.lorbedex.oos.pos.app.setup.BessaActivity", NOT_SINGLETON, BessaActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    connectionService = (Binding<BessaConnectionService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.BessaConnectionService", BessaActivity.class, getClass().getClassLoader());
    // Requested under the members key, so only PosActivity's field injection is used, never its
    // construction.
    supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", BessaActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(connectionService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BessaActivity get() {
    BessaActivity result = new BessaActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BessaActivity object) {
    object.connectionService = connectionService.get();
    supertype.injectMembers(object);
  }

}
