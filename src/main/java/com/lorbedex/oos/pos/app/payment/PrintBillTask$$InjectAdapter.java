/*
 * Injects PrintBillTask's dependencies for Dagger. attach requests bindings for its four injected
 * fields and the members binding of PosAsyncTask, and getDependencies reports all five to the
 * linker. injectMembers fills the four fields and then delegates to the superclass binding. The
 * adapter never constructs a task: callers build it with its own constructor and then inject its
 * members, and attach must run first.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.CustomFunctionService;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation that injects the members of
 * a {@link com.lorbedex.oos.pos.app.payment.PrintBillTask}
 * instance
 * 
 */

public final class PrintBillTask$$InjectAdapter extends Binding<PrintBillTask>
implements MembersInjector<PrintBillTask> {
  private Binding<PosEngine> posEngine;
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  private Binding<CustomFunctionService> customFunctionService;
  private Binding<PosAsyncTask> asyncTask;

  public PrintBillTask$$InjectAdapter() {
    // A null provide key registers this binding for member injection only. That fits a task that
    // callers create with a bill id, a flag and a context.
    super(null, "members/com.lorbedex.oos.pos.app.payment.PrintBillTask", false, PrintBillTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PrintBillTask.class, getClass().getClassLoader());
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintBillTask.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintBillTask.class, getClass().getClassLoader());
    customFunctionService = (Binding<CustomFunctionService>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.CustomFunctionService", PrintBillTask.class, getClass().getClassLoader());
    // The superclass is requested by its members key with mustHaveInjections false and library
    // true, so PosAsyncTask need not declare injections of its own.
    asyncTask = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintBillTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(customFunctionService);
    injectMembersBindings.add(asyncTask);
  }

  @Override
  public void injectMembers(PrintBillTask object) {
    object.posEngine = posEngine.get();
    object.printService = printService.get();
    object.configManager = configManager.get();
    object.customFunctionService = customFunctionService.get();
    // Superclass fields are injected after this class's own four.
    asyncTask.injectMembers(object);
  }

}
