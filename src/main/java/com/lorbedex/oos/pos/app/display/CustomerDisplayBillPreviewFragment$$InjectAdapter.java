package com.lorbedex.oos.pos.app.display;

import com.lorbedex.oos.pos.app.bill.BillPreviewFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} implementation for
 * {@link CustomerDisplayBillPreviewFragment}.
 * <p/>
 * This class should not be used directly by developers. It is designed to be
 * injected using {@link dagger.ObjectGraph#inject(Object)} and similar methods.
 */
public final class CustomerDisplayBillPreviewFragment$$InjectAdapter extends Binding<CustomerDisplayBillPreviewFragment> implements Provider<CustomerDisplayBillPreviewFragment>, MembersInjector<CustomerDisplayBillPreviewFragment> {
    private Binding<ConfigManager> configManager2;
    private Binding<BillPreviewFragment> supertype;

    public CustomerDisplayBillPreviewFragment$$InjectAdapter() {
        super("com.lorbedex.oos.pos.app.display.CustomerDisplayBillPreviewFragment", "members/com.lorbedex.oos.pos.app.display.CustomerDisplayBillPreviewFragment", false, CustomerDisplayBillPreviewFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        configManager2 = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", CustomerDisplayBillPreviewFragment.class, getClass().getClassLoader());
        supertype = (Binding<BillPreviewFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.bill.BillPreviewFragment", CustomerDisplayBillPreviewFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the binding for {@code CustomerDisplayBillPreviewFragment}.
     */
    @Override
    public CustomerDisplayBillPreviewFragment get() {
        CustomerDisplayBillPreviewFragment result = new CustomerDisplayBillPreviewFragment();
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
    public void injectMembers(CustomerDisplayBillPreviewFragment object) {
        object.configManager2 = configManager2.get();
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
        injectMembersBindings.add(configManager2);
        injectMembersBindings.add(supertype);
    }

}
