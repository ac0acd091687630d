/*
 * Performs member injection for an existing PrintProductInfoTask. attach asks the linker for
 * bindings to PrintService, ConfigManager and the PosAsyncTask members key, and getDependencies
 * adds all three to the members set for validation. injectMembers then assigns the two service
 * fields and lets the superclass binding inject the inherited fields. attach must complete before
 * injectMembers, since it is the only place these bindings are set.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link PrintProductInfoTask}.
 */
public final class PrintProductInfoTask$$InjectAdapter extends Binding<PrintProductInfoTask> implements MembersInjector<PrintProductInfoTask> {
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  private Binding<Object> supertype;

  public PrintProductInfoTask$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members of a task created
    // elsewhere, never construct one.
    super(null, "members/com.lorbedex.oos.pos.app.sale.PrintProductInfoTask", NOT_SINGLETON, PrintProductInfoTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintProductInfoTask.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintProductInfoTask.class, getClass().getClassLoader());
    // This is the superclass's members key, so fields declared on PosAsyncTask are injected
    // through this binding.
    supertype = (Binding<Object>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintProductInfoTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PrintProductInfoTask object) {
    object.printService = printService.get();
    object.configManager = configManager.get();
    // The superclass fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
