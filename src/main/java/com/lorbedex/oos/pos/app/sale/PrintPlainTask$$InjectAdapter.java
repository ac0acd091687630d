/*
 * Injects PrintService and ConfigManager into a PrintPlainTask that already exists, and then
 * delegates to the PosAsyncTask members binding for the inherited fields. attach resolves the
 * three bindings through the linker, and getDependencies lists them so the graph can be checked.
 * injectMembers assigns the values and relies on attach having run first, since otherwise each
 * binding field is still null.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link PrintPlainTask}.
 */
public final class PrintPlainTask$$InjectAdapter extends Binding<PrintPlainTask> implements MembersInjector<PrintPlainTask> {
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  private Binding<Object> supertype;

  public PrintPlainTask$$InjectAdapter() {
    // No provide key is given, so this binding injects members only and never creates a
    // PrintPlainTask.
    super(null, "members/com.lorbedex.oos.pos.app.sale.PrintPlainTask", NOT_SINGLETON, PrintPlainTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintPlainTask.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintPlainTask.class, getClass().getClassLoader());
    // This requests the superclass's members binding, so fields declared on PosAsyncTask are
    // filled as well.
    supertype = (Binding<Object>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintPlainTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PrintPlainTask object) {
    object.printService = printService.get();
    object.configManager = configManager.get();
    // The subclass fields are assigned before the superclass injection runs.
    supertype.injectMembers(object);
  }

}
