/*
 * Dagger binding that can both create and member-inject PrintQueueActivity. attach resolves
 * bindings for the print job DAO, the print queue service and PosActivity's members. get builds an
 * instance with the no-argument constructor and then runs injectMembers. injectMembers fills the
 * two fields, then delegates the inherited members to the PosActivity binding.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.persist.common.PrintQueueJobDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the generated {@code com.lorbedex.oos.pos.app.setup.PrintQueueActivity$$InjectAdapter}
 *     class.
 */
public final class PrintQueueActivity$$InjectAdapter extends Binding<PrintQueueActivity> implements Provider<PrintQueueActivity>, MembersInjector<PrintQueueActivity> {
  /**
   * Binding whose value becomes the activity's printQueueJobDao.
   */
  private Binding<PrintQueueJobDao> printQueueJobDao;
  private Binding<PrintQueueService> printQueueService;
  /**
   * Injects PosActivity's own fields into the same object.
   */
  private Binding<PosActivity> superBinding;

  /**
   * Unlike a members-only binding, this one has a provide key, so the activity type itself can be
   * requested and built through get.
   */
  public PrintQueueActivity$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.setup.PrintQueueActivity", "members/com.lorbedex.oos.pos.app.setup.PrintQueueActivity", NOT_SINGLETON, PrintQueueActivity.class);
  }

  /**
   * A new, non-singleton instance is created and fully injected on each call.
   */
  @Override public PrintQueueActivity get() {
    PrintQueueActivity result = new PrintQueueActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Resolves all three bindings; get and injectMembers need them set first.
   */
  @Override public void attach(Linker linker) {
    printQueueJobDao = (Binding<PrintQueueJobDao>)linker.requestBinding("com.lorbedex.oos.pos.persist.common.PrintQueueJobDao", PrintQueueActivity.class, getClass().getClassLoader());
    printQueueService = (Binding<PrintQueueService>)linker.requestBinding("com.lorbedex.oos.pos.business.engine.PrintQueueService", PrintQueueActivity.class, getClass().getClassLoader());
    superBinding = (Binding<PosActivity>)linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", PrintQueueActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All three are reported as member-injection dependencies, since construction itself needs none.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(printQueueJobDao);
    injectMembersBindings.add(printQueueService);
    injectMembersBindings.add(superBinding);
  }

  /**
   * The two service fields are set before PosActivity's members.
   */
  @Override public void injectMembers(PrintQueueActivity object) {
    object.printQueueJobDao = printQueueJobDao.get();
    object.printQueueService = printQueueService.get();
    superBinding.injectMembers(object);
  }
}
