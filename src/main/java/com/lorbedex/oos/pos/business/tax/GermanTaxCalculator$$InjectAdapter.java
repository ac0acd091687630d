/*
 * Lets Dagger build a GermanTaxCalculator and fill its configManager field. attach asks the linker
 * for the ConfigManager binding. get creates the object through its no-argument constructor and
 * hands it to injectMembers. getDependencies reports that binding as a members-injection
 * dependency. attach has to run before get or injectMembers, because the binding field is null
 * until then.
 */
package com.lorbedex.oos.pos.business.tax;

import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is instantiated by Dagger, not used directly.
 */
public final class GermanTaxCalculator$$InjectAdapter extends Binding<GermanTaxCalculator>
    implements Provider<GermanTaxCalculator>, MembersInjector<GermanTaxCalculator> {
  private Binding<ConfigManager> configManager;

  public GermanTaxCalculator$$InjectAdapter() {
    // The first key names the provided type and the second names the members-injection key; true
    // makes the binding a singleton.
    super("com.lorbedex.oos.pos.business.tax.GermanTaxCalculator", "members/com.lorbedex.oos.pos.business.tax.GermanTaxCalculator", true, GermanTaxCalculator.class);
  }

  @Override public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", GermanTaxCalculator.class, getClass().getClassLoader());
  }

  @Override public GermanTaxCalculator get() {
    GermanTaxCalculator result = new GermanTaxCalculator();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(GermanTaxCalculator object) {
    object.configManager = configManager.get();
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
  }
}
