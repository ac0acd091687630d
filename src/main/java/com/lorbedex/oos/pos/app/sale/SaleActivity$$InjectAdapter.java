package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;
import com.lorbedex.oos.pos.app.service.WaiterLockService;
import com.lorbedex.oos.pos.business.engine.PressArticleEngineDE;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of <code>@Inject</code>-annotated constructors, fields and methods.
 */
public final class SaleActivity$$InjectAdapter extends Binding<SaleActivity> implements Provider<SaleActivity>, MembersInjector<SaleActivity> {
  private Binding<PosEngineEventDispatcher> eventDispatcher;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<BessaConnectionService> bessaConnection;
  private Binding<WaiterLockService> waiterLock;
  private Binding<PressArticleEngineDE> pressArticleEngine;
  private Binding<CustomEanEngine> customEanEngine;
  private Binding<Object> posActivityMembers;

  public SaleActivity$$InjectAdapter() {
    // Provide key, members key, not a singleton, and the class that requires the binding.
    super("com.lorbedex.oos.pos.app.sale.SaleActivity", "members/com.lorbedex.oos.pos.app.sale.SaleActivity", false, SaleActivity.class);
  }

  /**
   * Returns a new instance with all members injected.
   */
  @Override
  public SaleActivity get() {
    // Builds an instance and injects it. This works only because SaleActivity has a no-argument
    // constructor.
    SaleActivity result = new SaleActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", SaleActivity.class, getClass().getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", SaleActivity.class, getClass().getClassLoader());
    bessaConnection = (Binding<BessaConnectionService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.BessaConnectionService", SaleActivity.class, getClass().getClassLoader());
    waiterLock = (Binding<WaiterLockService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.WaiterLockService", SaleActivity.class, getClass().getClassLoader());
    pressArticleEngine = (Binding<PressArticleEngineDE>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PressArticleEngineDE", SaleActivity.class, getClass().getClassLoader());
    customEanEngine = (Binding<CustomEanEngine>) linker.requestBinding("com.lorbedex.oos.pos.app.sale.CustomEanEngine", SaleActivity.class, getClass().getClassLoader());
    // The extra flags let the PosActivity members binding be requested even if it has no
    // injections of its own.
    posActivityMembers = (Binding<Object>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", SaleActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance,
   * then those of its superclass.
   *
   * @param object  Object in which to inject the dependencies.
   */
  @Override
  public void injectMembers(SaleActivity object) {
    // SaleActivity's own fields are set first. The superclass members are injected last.
    object.eventDispatcher = eventDispatcher.get();
    object.serverCommunication = serverCommunication.get();
    object.bessaConnection = bessaConnection.get();
    object.waiterLock = waiterLock.get();
    object.pressArticleEngine = pressArticleEngine.get();
    object.customEanEngine = customEanEngine.get();
    posActivityMembers.injectMembers(object);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   *
   * @param getBindings  Database used to resolve this binding's dependencies.
   * @param injectMembersBindings The database used to resolve the dependencies of {@code MembersInjector} bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventDispatcher);
    injectMembersBindings.add(serverCommunication);
    injectMembersBindings.add(bessaConnection);
    injectMembersBindings.add(waiterLock);
    injectMembersBindings.add(pressArticleEngine);
    injectMembersBindings.add(customEanEngine);
    injectMembersBindings.add(posActivityMembers);
  }
}
