/*
 * Connects PosApplication to the Dagger object graph. attach asks the Linker for one binding per
 * injected field. get builds a new PosApplication and fills it. injectMembers copies each
 * binding's current instance into the matching package-private field. attach must run before get
 * or injectMembers, because until then every binding field is null. getDependencies reports all
 * six bindings only as members-injection dependencies, so the graph can check that each one
 * resolves.
 */
package com.lorbedex.oos.pos.app.base;

import com.lorbedex.oos.pos.app.service.BessaConnectionService;
import com.lorbedex.oos.pos.app.service.WebSocketConnectionService;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PosApplication$$InjectAdapter extends Binding<PosApplication> implements Provider<PosApplication>, MembersInjector<PosApplication> {
  private Binding<PosManager> posManager;
  private Binding<BootstrapConfiguration> bootstrapConfiguration;
  private Binding<WebSocketConnectionService> webSocketService;
  private Binding<TseService> tseService;
  private Binding<BessaConnectionService> bessaService;
  private Binding<PrintQueueService> printQueueService;

  public PosApplication$$InjectAdapter() {
    // The first key lets the graph provide PosApplication by type. The members/ key serves
    // injection into an existing instance, as ObjectGraph.inject(this) does in onCreate. false
    // marks the binding as not a singleton.
    super("com.lorbedex.oos.pos.app.base.PosApplication", "members/com.lorbedex.oos.pos.app.base.PosApplication", false, PosApplication.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified type name, and PosApplication.class is recorded as the
    // requester, so a missing binding is reported against it.
    posManager = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PosApplication.class, getClass().getClassLoader());
    bootstrapConfiguration = (Binding<BootstrapConfiguration>) linker.requestBinding("com.lorbedex.oos.pos.app.base.BootstrapConfiguration", PosApplication.class, getClass().getClassLoader());
    webSocketService = (Binding<WebSocketConnectionService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.WebSocketConnectionService", PosApplication.class, getClass().getClassLoader());
    tseService = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PosApplication.class, getClass().getClassLoader());
    bessaService = (Binding<BessaConnectionService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.BessaConnectionService", PosApplication.class, getClass().getClassLoader());
    printQueueService = (Binding<PrintQueueService>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PrintQueueService", PosApplication.class, getClass().getClassLoader());
  }

  @Override
  public PosApplication get() {
    PosApplication result = new PosApplication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PosApplication object) {
    // Each get() returns whatever the module's binding yields, so whether instances are shared is
    // decided there, not here.
    object.posManager = posManager.get();
    object.bootstrapConfiguration = bootstrapConfiguration.get();
    object.webSocketService = webSocketService.get();
    object.tseService = tseService.get();
    object.bessaService = bessaService.get();
    object.printQueueService = printQueueService.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posManager);
    injectMembersBindings.add(bootstrapConfiguration);
    injectMembersBindings.add(webSocketService);
    injectMembersBindings.add(tseService);
    injectMembersBindings.add(bessaService);
    injectMembersBindings.add(printQueueService);
  }
}
