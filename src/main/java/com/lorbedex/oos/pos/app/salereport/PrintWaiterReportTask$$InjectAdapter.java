/*
 * Dagger members injector for the waiter report task. attach looks up bindings for the report
 * generator, print service, configuration, POS manager and engine, plus the PosAsyncTask members
 * binding. injectMembers assigns the five services to the task's package-visible fields and then
 * delegates to the superclass binding. Because the provide key is null it never constructs a task,
 * and injectMembers needs attach to have run first.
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
 * A binding that injects the members of {@link PrintWaiterReportTask} upon {@link #injectMembers(Object)} invocation.
 **/
public final class PrintWaiterReportTask$$InjectAdapter extends Binding<PrintWaiterReportTask> implements MembersInjector<PrintWaiterReportTask> {
  private Binding reportGeneratorBinding;
  private Binding printServiceBinding;
  private Binding configManagerBinding;
  private Binding posManagerBinding;
  private Binding posEngineBinding;
  private Binding asyncTaskMembersBinding;

  /**
   * Creates the members adapter for {@link PrintWaiterReportTask}.
   **/
  public PrintWaiterReportTask$$InjectAdapter() {
    // Registered only under the members key, so the graph can inject an existing
    // PrintWaiterReportTask but cannot hand out new ones; NOT_SINGLETON marks the binding as not
    // cached.
    super(null, "members/com.lorbedex.oos.pos.app.salereport.PrintWaiterReportTask", NOT_SINGLETON, PrintWaiterReportTask.class);
  }

  /**
   * Injects the target's members.
   **/
  @Override public void injectMembers(PrintWaiterReportTask targetInstance) {
    // Each cast assumes the linked binding yields the declared field type, and a mismatch surfaces
    // here as a ClassCastException.
    targetInstance.reportGenerator = (com.lorbedex.oos.pos.business.engine.ReportGenerator)reportGeneratorBinding.get();
    targetInstance.printService = (com.lorbedex.oos.pos.business.peripheral.PrintService)printServiceBinding.get();
    targetInstance.configManager = (com.lorbedex.oos.pos.business.config.ConfigManager)configManagerBinding.get();
    targetInstance.posManager = (com.lorbedex.oos.pos.business.setup.PosManager)posManagerBinding.get();
    targetInstance.posEngine = (com.lorbedex.oos.pos.business.engine.PosEngine)posEngineBinding.get();
    // Superclass fields are injected last, after the five fields above.
    asyncTaskMembersBinding.injectMembers(targetInstance);
  }

  /**
   * Prepares the dependencies for injection.
   **/
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    reportGeneratorBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.ReportGenerator", PrintWaiterReportTask.class, getClass().getClassLoader());
    printServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintWaiterReportTask.class, getClass().getClassLoader());
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintWaiterReportTask.class, getClass().getClassLoader());
    posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PrintWaiterReportTask.class, getClass().getClassLoader());
    posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PrintWaiterReportTask.class, getClass().getClassLoader());
    // The members/ prefix asks for the injector of PosAsyncTask's fields rather than a way to
    // create a PosAsyncTask.
    asyncTaskMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintWaiterReportTask.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   **/
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings receives nothing because the adapter only injects members, so the linker learns
    // that all six bindings are needed for injection.
    injectMembersBindings.add(reportGeneratorBinding);
    injectMembersBindings.add(printServiceBinding);
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(posManagerBinding);
    injectMembersBindings.add(posEngineBinding);
    injectMembersBindings.add(asyncTaskMembersBinding);
  }

}
