package com.lorbedex.oos.pos.app.display;

import com.lorbedex.oos.pos.app.base.GuardedActivity;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} implementation for
 * {@link CustomerDisplayActivity}.
 * <p/>
 * This class should not be used directly by developers. It is designed to be
 * injected using {@link dagger.ObjectGraph#inject(Object)} and similar methods.
 */
public final class CustomerDisplayActivity$$InjectAdapter extends Binding<CustomerDisplayActivity> implements Provider<CustomerDisplayActivity>, MembersInjector<CustomerDisplayActivity> {
    private Binding<ConfigManager> configManager;
    private Binding<PosEngineEventDispatcher> eventDispatcher;
    private Binding<EBillService> eBillService;
    private Binding<GuardedActivity> supertype;

    public CustomerDisplayActivity$$InjectAdapter() {
        super("com.lorbedex.oos.pos.app.display.CustomerDisplayActivity", "members/com.lorbedex.oos.pos.app.display.CustomerDisplayActivity", false, CustomerDisplayActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", CustomerDisplayActivity.class, getClass().getClassLoader());
        eventDispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", CustomerDisplayActivity.class, getClass().getClassLoader());
        eBillService = (Binding<EBillService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.EBillService", CustomerDisplayActivity.class, getClass().getClassLoader());
        supertype = (Binding<GuardedActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.GuardedActivity", CustomerDisplayActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the binding for {@code CustomerDisplayActivity}.
     */
    @Override
    public CustomerDisplayActivity get() {
        CustomerDisplayActivity result = new CustomerDisplayActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code @Inject} annotated fields of the given instance,
     * then those of its superclass.
     *
     * @param object The instance for which to inject members.
     */
    @Override
    public void injectMembers(CustomerDisplayActivity object) {
        object.configManager = configManager.get();
        object.eventDispatcher = eventDispatcher.get();
        object.eBillService = eBillService.get();
        supertype.injectMembers(object);
    }

    /**
     * Adds this {@code Binding}'s dependencies to the given {@link Set}s.
     *
     * @param getBindings           bindings needed to provide instances
     * @param injectMembersBindings bindings needed for members injection
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(configManager);
        injectMembersBindings.add(eventDispatcher);
        injectMembersBindings.add(eBillService);
        injectMembersBindings.add(supertype);
    }

}
