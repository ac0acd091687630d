package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.peripheral.DrawerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A <b>Dagger</b> injection adapter for class OpenDrawerTask. This adapter implements
 * the <code>injectMembers</code> method in order to inject fields marked with <b>@Inject</b>
 * annotation.
 * 
 */
public final class OpenDrawerTask$$InjectAdapter extends Binding<OpenDrawerTask>
    implements MembersInjector<OpenDrawerTask> {
  /**
   * These bindings stay null until attach() runs.
   */
  private Binding drawerServiceBinding;
  private Binding asyncTaskMembersBinding;

  /**
   * Constructor for OpenDrawerTask$$InjectAdapter.
   * 
   * Calls super to register injection of fields and construction of objects.
   * 
   */
  public OpenDrawerTask$$InjectAdapter() {
    // The provider key is null because the task is built through its own constructor, and only its
    // fields are injected here.
    super(null, "members/com.lorbedex.oos.pos.app.payment.OpenDrawerTask", false, OpenDrawerTask.class);
  }

  @Override
  public void injectMembers(OpenDrawerTask object) {
    // The drawer service is set first, then the PosAsyncTask members.
    object.drawerService = (DrawerService) drawerServiceBinding.get();
    asyncTaskMembersBinding.injectMembers(object);
  }

  @Override
  public void attach(Linker linker) {
    drawerServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.DrawerService", OpenDrawerTask.class,
        OpenDrawerTask$$InjectAdapter.class.getClassLoader());
    // With mustHaveInjections false, PosAsyncTask need not declare any @Inject fields.
    asyncTaskMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", OpenDrawerTask.class,
        OpenDrawerTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies, and nothing is added to getBindings.
    injectMembersBindings.add(drawerServiceBinding);
    injectMembersBindings.add(asyncTaskMembersBinding);
  }
}
