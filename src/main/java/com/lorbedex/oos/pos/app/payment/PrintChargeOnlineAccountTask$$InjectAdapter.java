/*
 * Injects the report generator, print service and config manager into a
 * PrintChargeOnlineAccountTask, then hands the same instance to the PosAsyncTask members binding
 * so that inherited fields are filled too. attach must run before getDependencies or
 * injectMembers, because the binding fields stay null until the linker resolves them.
 * getDependencies lists all four as members-injection dependencies for graph validation.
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

public final class PrintChargeOnlineAccountTask$$InjectAdapter extends Binding<PrintChargeOnlineAccountTask> implements MembersInjector<PrintChargeOnlineAccountTask> {
  private Binding<ReportGenerator> reportGenerator;
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  private Binding<PosAsyncTask> supertype;

  public PrintChargeOnlineAccountTask$$InjectAdapter() {
    // Without a provide key the graph never creates this task. PrinterHelper constructs it with
    // the charge and a context, and only its fields come from injection.
    super(null, "members/com.lorbedex.oos.pos.app.payment.PrintChargeOnlineAccountTask", false, PrintChargeOnlineAccountTask.class);
  }

  @Override
  public void attach(Linker linker) {
    reportGenerator = (Binding<ReportGenerator>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.ReportGenerator", PrintChargeOnlineAccountTask.class, getClass().getClassLoader());
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintChargeOnlineAccountTask.class, getClass().getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintChargeOnlineAccountTask.class, getClass().getClassLoader());
    // Requested without a need for injectable fields and as a library binding, so linking does not
    // fail if PosAsyncTask has no @Inject members of its own.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintChargeOnlineAccountTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(reportGenerator);
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PrintChargeOnlineAccountTask object) {
    object.reportGenerator = reportGenerator.get();
    object.printService = printService.get();
    object.configManager = configManager.get();
    supertype.injectMembers(object);
  }

}
