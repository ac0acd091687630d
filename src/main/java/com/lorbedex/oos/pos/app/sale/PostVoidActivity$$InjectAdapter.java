/*
 * Supplies and fills PostVoidActivity instances for the Dagger object graph. attach resolves two
 * bindings by key through the Linker, and getDependencies reports both as member-injection
 * dependencies. get builds an instance with the no-argument constructor, then runs injectMembers,
 * which sets eventDispatcher and passes the object to the PosActivity members binding.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 *
 * This code is generated using dagger-compiler.
 * Do Not Modify.
 *
 */
@SuppressWarnings("all")
public final class PostVoidActivity$$InjectAdapter extends Binding<PostVoidActivity> implements Provider<PostVoidActivity>, MembersInjector<PostVoidActivity> {
  private Binding eventDispatcherBinding;
  private Binding posActivityBinding;

  public PostVoidActivity$$InjectAdapter() {
    // The instance is not a singleton (false), so each get call builds a new activity.
    super("com.lorbedex.oos.pos.app.sale.PostVoidActivity", "members/com.lorbedex.oos.pos.app.sale.PostVoidActivity", false, PostVoidActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    eventDispatcherBinding = linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", PostVoidActivity.class, getClass().getClassLoader());
    // The members/ key asks for the injector of PosActivity's own fields rather than a provider of
    // PosActivity, so the superclass fields are filled by their own binding.
    posActivityBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", PostVoidActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(java.util.Set<Binding<?>> getBindings, java.util.Set<Binding<?>> injectMembersBindings) {
    // Both are listed only as member-injection dependencies; getBindings stays empty because
    // construction takes no arguments.
    injectMembersBindings.add(eventDispatcherBinding);
    injectMembersBindings.add(posActivityBinding);
  }

  @Override
  public PostVoidActivity get() {
    PostVoidActivity result = new PostVoidActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PostVoidActivity object) {
    object.eventDispatcher = (PosEngineEventDispatcher)eventDispatcherBinding.get();
    // attach must have run first, or both bindings are still null here.
    posActivityBinding.injectMembers(object);
  }

}
