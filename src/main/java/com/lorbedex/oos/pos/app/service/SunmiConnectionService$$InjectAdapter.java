/*
 * Dagger 1 binding that builds SunmiConnectionService objects and fills in their PosEngine field.
 * The linker calls attach first to resolve the PosEngine binding. After that, get constructs the
 * service with its no-argument constructor and hands it to injectMembers. Because the binding is
 * not a singleton, each get call returns a fresh, fully injected object.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SunmiConnectionService$$InjectAdapter extends Binding<SunmiConnectionService> implements Provider<SunmiConnectionService>, MembersInjector<SunmiConnectionService> {
  private Binding<PosEngine> posEngine;

  public SunmiConnectionService$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.service.SunmiConnectionService", "members/com.lorbedex.oos.pos.app.service.SunmiConnectionService", NOT_SINGLETON, SunmiConnectionService.class);
  }

  @Override
  public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", SunmiConnectionService.class, SunmiConnectionService$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public SunmiConnectionService get() {
    SunmiConnectionService result = new SunmiConnectionService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SunmiConnectionService object) {
    // Requires attach to have run first, otherwise posEngine is still null here.
    object.posEngine = posEngine.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posEngine);
  }

}
