/*
 * Dagger binding that builds PressArticleEngineDE with its no-argument constructor and then sets
 * its posEngine field from the PosEngine binding. attach must run before get or injectMembers,
 * because until then the posEngine binding field is null.
 */
package com.lorbedex.oos.pos.business.engine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.lorbedex.oos.pos.business.engine.PressArticleEngineDE}
 */
public final class PressArticleEngineDE$$InjectAdapter extends Binding<PressArticleEngineDE> implements Provider<PressArticleEngineDE>, MembersInjector<PressArticleEngineDE> {
  private Binding<PosEngine> posEngine;

  public PressArticleEngineDE$$InjectAdapter() {
    super("com.lorbedex.oos.pos.business.engine.PressArticleEngineDE", "members/com.lorbedex.oos.pos.business.engine.PressArticleEngineDE", false, PressArticleEngineDE.class);
  }

  @Override
  public void attach(Linker linker) {
    // Requests PosEngine by its key string and loads it through this adapter's class loader.
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PressArticleEngineDE.class, PressArticleEngineDE$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void injectMembers(PressArticleEngineDE object) {
    object.posEngine = posEngine.get();
  }

  @Override
  public PressArticleEngineDE get() {
    PressArticleEngineDE result = new PressArticleEngineDE();
    injectMembers(result);
    return result;
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // posEngine goes only into the members-injection set, because construction takes no arguments
    // and getBindings is left empty.
    injectMembersBindings.add(posEngine);
  }
}
