/*
 * Wires a WebSocketConnectionService for Dagger without reflection. attach asks the Linker for one
 * Binding per injected field, plus one for the members of the WebSocketAdapter superclass. get
 * builds an instance and hands it to injectMembers, and getDependencies reports those same five
 * bindings to the graph. attach must run before get or injectMembers, because until then every
 * binding field is null. The instance is built with its no-argument constructor and its fields are
 * set only once injectMembers returns.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-field injection adapter that's faster than reflection. This delegates
 * all construction and injection to one {@code Binding} per field.
 */
public final class WebSocketConnectionService$$InjectAdapter extends Binding<com.lorbedex.oos.pos.app.service.WebSocketConnectionService> implements Provider<com.lorbedex.oos.pos.app.service.WebSocketConnectionService>, MembersInjector<com.lorbedex.oos.pos.app.service.WebSocketConnectionService> {
  /**
   * Holds the linked bindings, one per injected field of the service; each is assigned in attach
   * and read in injectMembers.
   */
  private Binding<com.lorbedex.oos.pos.entity.config.HostConfiguration> hostConfiguration;
  private Binding<com.lorbedex.oos.pos.persist.common.CredentialsDao> credentialsDao;
  private Binding<com.lorbedex.oos.pos.business.config.ConfigManager> configManager;
  private Binding<com.lorbedex.oos.pos.business.engine.PosEngine> posEngine;
  /**
   * Fills whatever members the WebSocketAdapter superclass declares; it is typed as Object because
   * only its members binding is used.
   */
  private Binding<java.lang.Object> supertype;

  public WebSocketConnectionService$$InjectAdapter() {
    // Registers under the provide key and the members key of the service, and true marks the
    // binding as a singleton, matching the service's Singleton annotation.
    super("com.lorbedex.oos.pos.app.service.WebSocketConnectionService", "members/com.lorbedex.oos.pos.app.service.WebSocketConnectionService", true, com.lorbedex.oos.pos.app.service.WebSocketConnectionService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph. 
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the Portal qualifier, so only a HostConfiguration bound with that qualifier
    // satisfies this field.
    hostConfiguration = (Binding<com.lorbedex.oos.pos.entity.config.HostConfiguration>) linker.requestBinding("@com.lorbedex.oos.pos.business.config.Portal()/com.lorbedex.oos.pos.entity.config.HostConfiguration", com.lorbedex.oos.pos.app.service.WebSocketConnectionService.class, WebSocketConnectionService$$InjectAdapter.class.getClassLoader());
    credentialsDao = (Binding<com.lorbedex.oos.pos.persist.common.CredentialsDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.CredentialsDao", com.lorbedex.oos.pos.app.service.WebSocketConnectionService.class, WebSocketConnectionService$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<com.lorbedex.oos.pos.business.config.ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", com.lorbedex.oos.pos.app.service.WebSocketConnectionService.class, WebSocketConnectionService$$InjectAdapter.class.getClassLoader());
    posEngine = (Binding<com.lorbedex.oos.pos.business.engine.PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", com.lorbedex.oos.pos.app.service.WebSocketConnectionService.class, WebSocketConnectionService$$InjectAdapter.class.getClassLoader());
    // Uses the members key of WebSocketAdapter, so the superclass is injected but never
    // constructed through this binding.
    supertype = (Binding<java.lang.Object>) linker.requestBinding("members/com.neovisionaries.ws.client.WebSocketAdapter", com.lorbedex.oos.pos.app.service.WebSocketConnectionService.class, WebSocketConnectionService$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Creates a new instance and injects its members.
   */
  @Override
  public com.lorbedex.oos.pos.app.service.WebSocketConnectionService get() {
    com.lorbedex.oos.pos.app.service.WebSocketConnectionService result = new com.lorbedex.oos.pos.app.service.WebSocketConnectionService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code object}. Typically also done by {@link #get}.
   */
  @Override
  public void injectMembers(com.lorbedex.oos.pos.app.service.WebSocketConnectionService object) {
    // Direct assignment works because the fields are package-private and this class shares their
    // package.
    object.hostConfiguration = hostConfiguration.get();
    object.credentialsDao = credentialsDao.get();
    object.configManager = configManager.get();
    object.posEngine = posEngine.get();
    // Superclass members are filled after the service's own fields.
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Every binding is reported as a members dependency and none as a get dependency, since
    // construction uses the no-argument constructor and needs no bindings.
    injectMembers.add(hostConfiguration);
    injectMembers.add(credentialsDao);
    injectMembers.add(configManager);
    injectMembers.add(posEngine);
    injectMembers.add(supertype);
  }

}
