/*
 * Dagger binding that creates PrintQueueService with its no-argument constructor and fills its
 * three fields from the bindings requested in attach. The linker must call attach first, because
 * get and injectMembers dereference the binding fields and would throw NullPointerException before
 * then.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.PrintQueueJobDao;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.lorbedex.oos.pos.business.engine.PrintQueueService}
 */
public final class PrintQueueService$$InjectAdapter extends Binding<PrintQueueService> implements Provider<PrintQueueService>, MembersInjector<PrintQueueService> {
  private Binding<PrintQueueJobDao> printQueueJobDao;
  private Binding<PosControlDataDao> posControlDataDao;
  /**
   * Bound as Lazy<PrintService>, so the service receives a Lazy wrapper and the PrintService
   * itself is obtained only when that wrapper's get is called.
   */
  private Binding<Lazy<PrintService>> printService;

  public PrintQueueService$$InjectAdapter() {
    super("com.lorbedex.oos.pos.business.engine.PrintQueueService", "members/com.lorbedex.oos.pos.business.engine.PrintQueueService", false, PrintQueueService.class);
  }

  @Override
  public void attach(Linker linker) {
    printQueueJobDao = (Binding<PrintQueueJobDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PrintQueueJobDao", PrintQueueService.class, PrintQueueService$$InjectAdapter.class.getClassLoader());
    posControlDataDao = (Binding<PosControlDataDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", PrintQueueService.class, PrintQueueService$$InjectAdapter.class.getClassLoader());
    // The key names the Lazy wrapper type, matching the field, rather than PrintService itself.
    printService = (Binding<Lazy<PrintService>>) linker.requestBinding("dagger.Lazy<com.lorbedex.oos.pos.business.peripheral.PrintService>", PrintQueueService.class, PrintQueueService$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void injectMembers(PrintQueueService object) {
    object.printQueueJobDao = printQueueJobDao.get();
    object.posControlDataDao = posControlDataDao.get();
    // Injection follows the field order set in attach; each binding's get supplies the value
    // assigned to the service.
    object.printService = printService.get();
  }

  @Override
  public PrintQueueService get() {
    PrintQueueService result = new PrintQueueService();
    injectMembers(result);
    return result;
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go only into the members-injection set, because the constructor takes no
    // dependencies.
    injectMembersBindings.add(printQueueJobDao);
    injectMembersBindings.add(posControlDataDao);
    injectMembersBindings.add(printService);
  }
}
