/*
 * Lets Dagger build a TaxCalculatorSwitch and fill its two injected fields. attach requests the
 * ConfigManager and GermanTaxCalculator bindings from the linker. get creates the object with its
 * no-argument constructor and then calls injectMembers, which copies one instance from each
 * binding into the fields. getDependencies reports both bindings as members-injection
 * dependencies. attach must run before get, since both binding fields start out null.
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
public final class TaxCalculatorSwitch$$InjectAdapter extends Binding<TaxCalculatorSwitch>
    implements Provider<TaxCalculatorSwitch>, MembersInjector<TaxCalculatorSwitch> {
  private Binding<ConfigManager> configManager;
  private Binding<GermanTaxCalculator> germanCalculator;

  public TaxCalculatorSwitch$$InjectAdapter() {
    // The first key names the provided type and the second names the members-injection key; true
    // makes the binding a singleton.
    super("com.lorbedex.oos.pos.business.tax.TaxCalculatorSwitch", "members/com.lorbedex.oos.pos.business.tax.TaxCalculatorSwitch", true, TaxCalculatorSwitch.class);
  }

  @Override public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", TaxCalculatorSwitch.class, getClass().getClassLoader());
    germanCalculator = (Binding<GermanTaxCalculator>) linker.requestBinding("com.lorbedex.oos.pos.business.tax.GermanTaxCalculator", TaxCalculatorSwitch.class, getClass().getClassLoader());
  }

  @Override public TaxCalculatorSwitch get() {
    TaxCalculatorSwitch result = new TaxCalculatorSwitch();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(TaxCalculatorSwitch object) {
    object.configManager = configManager.get();
    object.germanCalculator = germanCalculator.get();
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(germanCalculator);
  }
}
