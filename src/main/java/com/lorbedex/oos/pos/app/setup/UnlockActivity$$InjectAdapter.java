package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.WaiterLockService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class responsible for performing the dependency injection for {@link UnlockActivity}.
 */
public final class UnlockActivity$$InjectAdapter extends Binding<UnlockActivity> implements Provider<UnlockActivity>, MembersInjector<UnlockActivity> {
  private Binding<PosEngineEventDispatcher> eventDispatcher;
  private Binding<WaiterLockService> waiterLockService;
  private Binding<PosActivity> supertype;

  public UnlockActivity$$InjectAdapter() {
    // The keys are the class name, used by get(), and its "members/" form, used for field
    // injection. False marks the binding as not a singleton.
    super("com.lorbedex.oos.pos.app.setup.UnlockActivity", "members/com.lorbedex.oos.pos.app.setup.UnlockActivity", false, UnlockActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", UnlockActivity.class, getClass().getClassLoader());
    waiterLockService = (Binding<WaiterLockService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.WaiterLockService", UnlockActivity.class, getClass().getClassLoader());
    // The extra false lets PosActivity have no injectable fields of its own. True requests it as a
    // library binding.
    supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", UnlockActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns a new, fully injected instance of {@link UnlockActivity}.
   */
  @Override
  public UnlockActivity get() {
    UnlockActivity result = new UnlockActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} fields of the provided instance, then those of its supertype.
   */
  @Override
  public void injectMembers(UnlockActivity object) {
    // This class's own fields are set first, then PosActivity's, through the supertype binding.
    object.eventDispatcher = eventDispatcher.get();
    object.waiterLockService = waiterLockService.get();
    supertype.injectMembers(object);
  }

  /**
   * Adds the bindings of this instance's dependencies to the {@code
   * injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members bindings only. getBindings stays empty because the no-argument
    // constructor needs nothing injected.
    injectMembersBindings.add(eventDispatcher);
    injectMembersBindings.add(waiterLockService);
    injectMembersBindings.add(supertype);
  }
}
