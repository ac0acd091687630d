/*
 * Dagger members-injection binding for the sale report task. attach resolves five service bindings
 * plus the members binding of the PosAsyncTask superclass. injectMembers copies each resolved
 * instance into the task's fields and then lets the superclass binding fill its own fields.
 * getDependencies reports all six bindings to the graph. The adapter never creates tasks, so
 * callers construct the task and pass it in, and attach must have run before injectMembers because
 * every binding field is null until then.
 */
package com.lorbedex.oos.pos.app.salereport;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of {@link PrintSaleReportTask} upon {@link #injectMembers(Object)} invocation.
 **/
public final class PrintSaleReportTask$$InjectAdapter extends Binding<PrintSaleReportTask> implements MembersInjector<PrintSaleReportTask> {
  private Binding reportGeneratorBinding;
  private Binding printServiceBinding;
  private Binding configManagerBinding;
  private Binding posManagerBinding;
  private Binding posEngineBinding;
  private Binding asyncTaskMembersBinding;

  /**
   * Creates the members adapter for {@link PrintSaleReportTask}.
   **/
  public PrintSaleReportTask$$InjectAdapter() {
    // The null provide key registers the adapter only under the members key, so it offers no way
    // to obtain a new task; NOT_SINGLETON marks the binding as not cached.
    super(null, "members/com.lorbedex.oos.pos.app.salereport.PrintSaleReportTask", NOT_SINGLETON, PrintSaleReportTask.class);
  }

  /**
   * Injects the target's members.
   **/
  @Override public void injectMembers(PrintSaleReportTask targetInstance) {
    // The five subclass fields are filled before the superclass members binding runs, and each
    // get() returns whatever the linked binding supplies at the time of the call.
    targetInstance.reportGenerator = (com.lorbedex.oos.pos.business.engine.ReportGenerator)reportGeneratorBinding.get();
    targetInstance.printService = (com.lorbedex.oos.pos.business.peripheral.PrintService)printServiceBinding.get();
    targetInstance.configManager = (com.lorbedex.oos.pos.business.config.ConfigManager)configManagerBinding.get();
    targetInstance.posManager = (com.lorbedex.oos.pos.business.setup.PosManager)posManagerBinding.get();
    targetInstance.posEngine = (com.lorbedex.oos.pos.business.engine.PosEngine)posEngineBinding.get();
    asyncTaskMembersBinding.injectMembers(targetInstance);
  }

  /**
   * Prepares the dependencies for injection.
   **/
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    reportGeneratorBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.ReportGenerator", PrintSaleReportTask.class, getClass().getClassLoader());
    printServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintSaleReportTask.class, getClass().getClassLoader());
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintSaleReportTask.class, getClass().getClassLoader());
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PrintSaleReportTask.class, getClass().getClassLoader());
    posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PrintSaleReportTask.class, getClass().getClassLoader());
    // Requests the members-only key of PosAsyncTask rather than a provider key, so fields declared
    // in the superclass are injected through that class's own adapter.
    asyncTaskMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintSaleReportTask.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   **/
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into injectMembersBindings and none into getBindings, because they serve
    // field injection of an existing object, not its construction.
    injectMembersBindings.add(reportGeneratorBinding);
    injectMembersBindings.add(printServiceBinding);
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(posEngineBinding);
    injectMembersBindings.add(asyncTaskMembersBinding);
  }

}
