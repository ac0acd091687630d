/*
 * Lets the injector build BackOfficeActivity and fill its hostConfiguration field with the
 * HostConfiguration bound under the Portal qualifier. attach must run first; it requests the
 * qualified binding and the PosActivity members binding. injectMembers assigns the field and then
 * delegates to the PosActivity binding. getDependencies reports both bindings as members-injection
 * dependencies.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BackOfficeActivity$$InjectAdapter extends Binding<BackOfficeActivity> implements Provider<BackOfficeActivity>, MembersInjector<BackOfficeActivity> {
  private Binding hostConfigurationBinding;
  private Binding posActivityBinding;

  public BackOfficeActivity$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.setup.BackOfficeActivity", "members/com.lorbedex.oos.pos.app.setup.BackOfficeActivity", false, BackOfficeActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key puts the qualifier annotation in front of the type, so only a binding provided with
    // @Portal matches, not an unqualified HostConfiguration.
    hostConfigurationBinding = linker.requestBinding("@com.lorbedex.oos.pos.business.config.Portal()/com.lorbedex.oos.pos.entity.config.HostConfiguration", BackOfficeActivity.class, BackOfficeActivity$$InjectAdapter.class.getClassLoader());
    posActivityBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", BackOfficeActivity.class, BackOfficeActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public BackOfficeActivity get() {
    BackOfficeActivity result = new BackOfficeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BackOfficeActivity object) {
    object.hostConfiguration = (HostConfiguration) hostConfigurationBinding.get();
    posActivityBinding.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(hostConfigurationBinding);
    injectMembersBindings.add(posActivityBinding);
  }
}
