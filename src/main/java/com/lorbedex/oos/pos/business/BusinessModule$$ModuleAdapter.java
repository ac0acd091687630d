/*
 * Registers BusinessModule's single provider with a Dagger 1 object graph. The constructor hands
 * the module's injects list and its incomplete and library flags to the ModuleAdapter base,
 * newModule creates the module, and getBindings contributes one binding under the TaxCalculator
 * key. The linker drives that binding in a fixed order: attach resolves the TaxCalculatorSwitch
 * dependency, getDependencies reports it for graph validation, and only then can get call
 * provideTaxCalculator with the switch instance.
 */
package com.lorbedex.oos.pos.business;

import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.business.tax.TaxCalculatorSwitch;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of the provider methods of BusinessModule.
 */
public final class BusinessModule$$ModuleAdapter extends ModuleAdapter<BusinessModule> {
  /**
   * Members-injection keys, prefixed "members/", for the four classes the module lists in its
   * injects attribute, so the graph can inject their fields.
   */
  private static final String[] INJECTS = { "members/com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy", "members/com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy", "members/com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy", "members/com.lorbedex.oos.pos.business.fiscal.TseService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public BusinessModule$$ModuleAdapter() {
    // The flags mirror the annotation: no overrides, incomplete so unresolved keys are allowed,
    // and library so unused bindings are not reported.
    super(BusinessModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES , false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, BusinessModule module) {
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.tax.TaxCalculator", new ProvideTaxCalculatorProvidesAdapter(module));
  }

  @Override public BusinessModule newModule() {
    return new BusinessModule();
  }

  /**
   * Provides {@link TaxCalculator} using
   * {@link BusinessModule#provideTaxCalculator}
   */
  public static final class ProvideTaxCalculatorProvidesAdapter extends ProvidesBinding<TaxCalculator> implements Provider<TaxCalculator> {
    private final BusinessModule module;
    private Binding<TaxCalculatorSwitch> taxCalculatorSwitch;

    public ProvideTaxCalculatorProvidesAdapter(BusinessModule module) {
      super("com.lorbedex.oos.pos.business.tax.TaxCalculator", true, "com.lorbedex.oos.pos.business.BusinessModule", "provideTaxCalculator");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      taxCalculatorSwitch = (Binding<TaxCalculatorSwitch>) linker.requestBinding("com.lorbedex.oos.pos.business.tax.TaxCalculatorSwitch", BusinessModule.class, ProvideTaxCalculatorProvidesAdapter.class.getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(taxCalculatorSwitch);
    }

    @Override public TaxCalculator get() {
      // Relies on attach having run first, since the switch binding field is null until then.
      return module.provideTaxCalculator(taxCalculatorSwitch.get());
    }
  }
}
