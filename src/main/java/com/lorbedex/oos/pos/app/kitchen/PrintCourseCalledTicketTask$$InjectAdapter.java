/*
 * Injects the PrintCourseCalledTicketTask fields through Dagger's Linker: PosEngine, PrintService
 * and ConfigManager, plus the members of its PosAsyncTask superclass. attach requests one binding
 * per field and one members binding for the superclass. getDependencies lists all four as
 * members-injection dependencies. injectMembers sets the three fields and then delegates to the
 * superclass binding, so both levels are filled by a single call.
 */
package com.lorbedex.oos.pos.app.kitchen;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PrintCourseCalledTicketTask$$InjectAdapter extends Binding<PrintCourseCalledTicketTask> implements MembersInjector<PrintCourseCalledTicketTask> {
  private Binding<PosEngine> posEngine;
  private Binding<PrintService> printService;
  private Binding<ConfigManager> configManager;
  /**
   * Binding for the members that PosAsyncTask itself declares, keyed with the members/ prefix
   * rather than by type.
   */
  private Binding<PosAsyncTask> supertype;

  public PrintCourseCalledTicketTask$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.kitchen.PrintCourseCalledTicketTask", false, PrintCourseCalledTicketTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PrintCourseCalledTicketTask.class, PrintCourseCalledTicketTask$$InjectAdapter.class.getClassLoader());
    printService = (Binding<PrintService>) linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.PrintService", PrintCourseCalledTicketTask.class, PrintCourseCalledTicketTask$$InjectAdapter.class.getClassLoader());
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintCourseCalledTicketTask.class, PrintCourseCalledTicketTask$$InjectAdapter.class.getClassLoader());
    // The two extra flags request the superclass members binding without requiring PosAsyncTask to
    // declare injectable members of its own, and mark it as a library binding.
    supertype = (Binding<PosAsyncTask>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PrintCourseCalledTicketTask.class, PrintCourseCalledTicketTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings must be reported here so the graph can link and validate them before
    // injectMembers runs.
    injectMembersBindings.add(posEngine);
    injectMembersBindings.add(printService);
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PrintCourseCalledTicketTask object) {
    object.posEngine = posEngine.get();
    object.printService = printService.get();
    object.configManager = configManager.get();
    // Superclass members are injected after this class's own fields; this runs only once attach
    // has filled every binding.
    supertype.injectMembers(object);
  }

}
