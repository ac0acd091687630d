/*
 * Registers with Dagger 1 how to build a CardPaymentOPIService from CardPaymentModule. getBindings
 * contributes one binding under the service's fully qualified name. When the object graph links
 * that binding, attach looks up the binding for CardPaymentWorkstationProvider and getDependencies
 * reports it. get then resolves the provider and hands it to the module's provide method, so
 * attach must run before get.
 */
package com.lorbedex.oos.pos.cardpayment.opi;

import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class CardPaymentModule$$ModuleAdapter extends ModuleAdapter<CardPaymentModule> {
  private static final String[] INJECTS = new String[] {
  };

  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };

  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public CardPaymentModule$$ModuleAdapter() {
    // The false, false and true flags match the module annotation: the module overrides no other
    // bindings, is not complete, and is a library module.
    super(CardPaymentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, CardPaymentModule module) {
    map.contributeProvidesBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService", new ProvideCardPaymentOPIServiceProvidesAdapter(module));
  }

  @Override
  public CardPaymentModule newModule() {
    return new CardPaymentModule();
  }

  /**
   * Provides dagger objects out of a {@link com.lorbedex.oos.pos.cardpayment.opi.CardPaymentModule}.
   */
  public static final class ProvideCardPaymentOPIServiceProvidesAdapter extends ProvidesBinding<CardPaymentOPIService> implements Provider<CardPaymentOPIService> {
    private final CardPaymentModule module;

    private Binding<CardPaymentWorkstationProvider> workstationProvider;

    public ProvideCardPaymentOPIServiceProvidesAdapter(CardPaymentModule module) {
      // The true argument makes this a singleton binding, so the graph reuses the first service
      // that get returns.
      super("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService", true, "com.lorbedex.oos.pos.cardpayment.opi.CardPaymentModule", "provideCardPaymentOPIService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The lookup is keyed by the provider's fully qualified name and uses this class's loader;
      // the cast is unchecked because requestBinding returns an untyped binding.
      workstationProvider = (Binding<CardPaymentWorkstationProvider>) linker.requestBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider", CardPaymentModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(workstationProvider);
    }

    @Override
    public CardPaymentOPIService get() {
      return module.provideCardPaymentOPIService(workstationProvider.get());
    }
  }
}
