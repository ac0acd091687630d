/*
 * Lets the dependency injector create an AboutActivity and fill its injected fields. attach looks
 * up three bindings by key through the Linker, and get and injectMembers read them, so attach has
 * to run first. injectMembers sets configManager and posManager, then passes the object to the
 * GuardedActivity members binding so that the superclass's injected fields are filled too.
 * getDependencies reports all three bindings as members-injection dependencies so the graph can
 * link and check them.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AboutActivity$$InjectAdapter extends Binding<AboutActivity> implements Provider<AboutActivity>, MembersInjector<AboutActivity> {
  private Binding configManagerBinding;
  private Binding posManagerBinding;
  private Binding guardedActivityBinding;

  public AboutActivity$$InjectAdapter() {
    // The first key is the provided type and the second the members-injection key. false marks the
    // binding as not a singleton.
    super("com.lorbedex.oos.pos.app.setup.AboutActivity", "members/com.lorbedex.oos.pos.app.setup.AboutActivity", false, AboutActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", AboutActivity.class, AboutActivity$$InjectAdapter.class.getClassLoader());
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", AboutActivity.class, AboutActivity$$InjectAdapter.class.getClassLoader());
    // The superclass is requested with mustHaveInjections false and library true, so it links even
    // if GuardedActivity has nothing of its own to inject.
    guardedActivityBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.GuardedActivity", AboutActivity.class, AboutActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public AboutActivity get() {
    AboutActivity result = new AboutActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AboutActivity object) {
    object.configManager = (ConfigManager) configManagerBinding.get();
    object.posManager = (PosManager) posManagerBinding.get();
    guardedActivityBinding.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(guardedActivityBinding);
  }
}
