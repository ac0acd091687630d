/*
 * Connects PosEngine's six injected fields to the Dagger object graph. attach asks the Linker for
 * one binding per dependency by its key string, and getDependencies reports those bindings as
 * members-injection dependencies. injectMembers then copies each binding's value into the matching
 * PosEngine field. attach has to run before the other two methods, because until it runs the
 * binding fields are null. The print service is requested under a dagger.Lazy key, so the engine
 * receives a Lazy wrapper rather than the service itself.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PosEngine$$InjectAdapter extends Binding<PosEngine>
    implements MembersInjector<PosEngine> {
    private Binding listenerBinding;
    private Binding configManagerBinding;
    private Binding taxCalculatorBinding;
    private Binding controlDataDaoBinding;
    private Binding printServiceBinding;
    private Binding tseServiceBinding;

    public PosEngine$$InjectAdapter() {
        // A null provide key means the adapter only offers members injection and never constructs
        // PosEngine. The false flag marks the binding as not a singleton.
        super(null, "members/com.lorbedex.oos.pos.business.engine.PosEngine", false, PosEngine.class);
    }

    @Override public void injectMembers(PosEngine object) {
        // Each value is cast to the declared field type, so a binding that yields another type
        // fails here with a ClassCastException.
        object.listener = (PosEngineListener)listenerBinding.get();
        object.configManager = (ConfigManager)configManagerBinding.get();
        object.taxCalculator = (TaxCalculator)taxCalculatorBinding.get();
        object.controlDataDao = (PosControlDataDao)controlDataDaoBinding.get();
        object.printService = (Lazy)printServiceBinding.get();
        object.tseService = (TseService)tseServiceBinding.get();
    }

    @Override public void attach(Linker linker) {
        listenerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngineListener", PosEngine.class, PosEngine$$InjectAdapter.class.getClassLoader());
        configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosEngine.class, PosEngine$$InjectAdapter.class.getClassLoader());
        taxCalculatorBinding = linker.requestBinding("com.lorbedex.oos.pos.business.tax.TaxCalculator", PosEngine.class, PosEngine$$InjectAdapter.class.getClassLoader());
        controlDataDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", PosEngine.class, PosEngine$$InjectAdapter.class.getClassLoader());
        printServiceBinding = linker.requestBinding("dagger.Lazy<com.lorbedex.oos.pos.business.peripheral.PrintService>", PosEngine.class, PosEngine$$InjectAdapter.class.getClassLoader());
        tseServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PosEngine.class, PosEngine$$InjectAdapter.class.getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(listenerBinding);
        injectMembersBindings.add(configManagerBinding);
        injectMembersBindings.add(taxCalculatorBinding);
        injectMembersBindings.add(controlDataDaoBinding);
        injectMembersBindings.add(printServiceBinding);
        injectMembersBindings.add(tseServiceBinding);
    }
}
