/*
 * Members injector that fills the three service fields of PrintCashierReportTask and then passes
 * the same object to the PosAsyncTask members binding for inherited fields. The Dagger linker must
 * call attach before injectMembers, because attach resolves the four bindings and the fields stay
 * null until then. getDependencies reports the same four bindings so the object graph can be
 * validated.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PrintCashierReportTask$$InjectAdapter extends Binding<PrintCashierReportTask> implements MembersInjector<PrintCashierReportTask> {
  private Binding<ReportGenerator> reportGenerator;
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  private Binding<PosAsyncTask> supertype;

  public PrintCashierReportTask$$InjectAdapter() {
    // The null provide key means the graph never constructs this task itself. It only injects
    // fields into an instance built elsewhere, as PrinterHelper does with its own constructor
    // arguments.
    super(null, "members/com.lorbedex.oos.pos.app.payment.PrintCashierReportTask", false, PrintCashierReportTask.class);
  }

  @Override
  public void attach(Linker linker) {
    reportGenerator = (Binding<ReportGenerator>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.ReportGenerator", PrintCashierReportTask.class, getClass().getClassLoader());
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintCashierReportTask.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintCashierReportTask.class, getClass().getClassLoader());
    // The two extra flags request the superclass binding without requiring it to have injectable
    // fields and as a library binding, so linking succeeds even if PosAsyncTask declares no
    // @Inject members.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintCashierReportTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(reportGenerator);
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PrintCashierReportTask object) {
    object.reportGenerator = reportGenerator.get();
    object.printService = printService.get();
    object.configManager = configManager.get();
    supertype.injectMembers(object);
  }

}
