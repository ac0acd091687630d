/*
 * Creates MarketingScreenActivity instances and fills their injected fields for the object graph.
 * attach must run first, because it resolves the ConfigManager binding and the members binding of
 * GuardedActivity through the Linker. injectMembers then sets configManager and lets the
 * GuardedActivity binding fill the inherited fields, and get combines construction with that
 * injection. getDependencies reports both bindings as members-injection dependencies.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import com.lorbedex.oos.pos.app.base.GuardedActivity;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MarketingScreenActivity$$InjectAdapter extends Binding<MarketingScreenActivity> implements Provider<MarketingScreenActivity>, MembersInjector<MarketingScreenActivity> {
  private Binding<ConfigManager> configManager;
  private Binding<GuardedActivity> guardedActivity;

  public MarketingScreenActivity$$InjectAdapter() {
    // The two keys name the provided type and its members-injection form; NOT_SINGLETON makes
    // every get return a new instance.
    super("com.lorbedex.oos.pos.app.marketingscreen.MarketingScreenActivity", "members/com.lorbedex.oos.pos.app.marketingscreen.MarketingScreenActivity", NOT_SINGLETON, MarketingScreenActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", MarketingScreenActivity.class, getClass().getClassLoader());
    guardedActivity = (Binding<GuardedActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.GuardedActivity", MarketingScreenActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public MarketingScreenActivity get() {
    MarketingScreenActivity result = new MarketingScreenActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MarketingScreenActivity object) {
    object.configManager = configManager.get();
    guardedActivity.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(guardedActivity);
  }
}
