/*
 * Fills the injected fields of an existing PrintOpenPositionsTask from the object graph. The
 * linker first calls attach to resolve one binding per dependency, and getDependencies then
 * reports those bindings for graph validation. Later, injectMembers copies the resolved values
 * into a task and passes the task on to the PosAsyncTask members binding. attach must run before
 * injectMembers, because the binding fields stay null until it does.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link PrintOpenPositionsTask}.
 */
public final class PrintOpenPositionsTask$$InjectAdapter extends Binding<PrintOpenPositionsTask> implements MembersInjector<PrintOpenPositionsTask> {
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  private Binding<Object> supertype;

  public PrintOpenPositionsTask$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members of a task built elsewhere
    // and can never construct one.
    super(null, "members/com.lorbedex.oos.pos.app.sale.PrintOpenPositionsTask", NOT_SINGLETON, PrintOpenPositionsTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintOpenPositionsTask.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintOpenPositionsTask.class, getClass().getClassLoader());
    // This uses the superclass's members key, so fields declared on PosAsyncTask get injected too.
    supertype = (Binding<Object>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintOpenPositionsTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none goes into getBindings, because this adapter
    // never provides instances.
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PrintOpenPositionsTask object) {
    object.printService = printService.get();
    object.configManager = configManager.get();
    supertype.injectMembers(object);
  }

}
