package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.comm.common.ServerCommunication;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A <b>Dagger</b> injection adapter for class DownloadInvoiceAsyncTask. This adapter implements
 * the <code>injectMembers</code> method in order to inject fields marked with <b>@Inject</b>
 * annotation.
 * 
 */
public final class DownloadInvoiceAsyncTask$$InjectAdapter extends Binding<DownloadInvoiceAsyncTask>
    implements MembersInjector<DownloadInvoiceAsyncTask> {
  /**
   * These bindings stay null until attach() runs.
   */
  private Binding serverCommunicationBinding;
  private Binding asyncTaskMembersBinding;

  /**
   * Constructor for DownloadInvoiceAsyncTask$$InjectAdapter.
   * 
   * Calls super to register injection of fields and construction of objects.
   * 
   */
  public DownloadInvoiceAsyncTask$$InjectAdapter() {
    // The provider key is null, so this binding only injects members into instances built
    // elsewhere and cannot construct the task.
    super(null, "members/com.lorbedex.oos.pos.app.payment.DownloadInvoiceAsyncTask", false, DownloadInvoiceAsyncTask.class);
  }

  @Override
  public void injectMembers(DownloadInvoiceAsyncTask object) {
    object.serverCommunication = (ServerCommunication) serverCommunicationBinding.get();
    // The own field is set first, then the PosAsyncTask members.
    asyncTaskMembersBinding.injectMembers(object);
  }

  @Override
  public void attach(Linker linker) {
    serverCommunicationBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", DownloadInvoiceAsyncTask.class,
        DownloadInvoiceAsyncTask$$InjectAdapter.class.getClassLoader());
    // With mustHaveInjections false, PosAsyncTask need not declare any @Inject fields.
    asyncTaskMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", DownloadInvoiceAsyncTask.class,
        DownloadInvoiceAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are listed, and getBindings stays empty.
    injectMembersBindings.add(serverCommunicationBinding);
    injectMembersBindings.add(asyncTaskMembersBinding);
  }
}
