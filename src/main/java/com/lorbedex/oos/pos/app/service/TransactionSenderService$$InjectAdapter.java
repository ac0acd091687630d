/*
 * Dagger 1 binding that creates TransactionSenderService objects and injects two sets of fields:
 * its own TransactionDataSender field and the fields declared on its superclass PosIntentService.
 * attach resolves both bindings through the linker, so it must run before get or injectMembers.
 * get builds a new service on each call because the binding is not a singleton.
 */
package com.lorbedex.oos.pos.app.service;

import com.lorbedex.oos.pos.business.setup.TransactionDataSender;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionSenderService$$InjectAdapter extends Binding<TransactionSenderService> implements Provider<TransactionSenderService>, MembersInjector<TransactionSenderService> {
  private Binding<TransactionDataSender> transactionDataSender;
  private Binding<PosIntentService> supertype;

  public TransactionSenderService$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.service.TransactionSenderService", "members/com.lorbedex.oos.pos.app.service.TransactionSenderService", NOT_SINGLETON, TransactionSenderService.class);
  }

  @Override
  public void attach(Linker linker) {
    transactionDataSender = (Binding<TransactionDataSender>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.TransactionDataSender", TransactionSenderService.class, TransactionSenderService$$InjectAdapter.class.getClassLoader());
    // Requested by members key, so this binding only injects PosIntentService's fields into an
    // existing object and never constructs one.
    supertype = (Binding<PosIntentService>) linker.requestBinding("members/com.lorbedex.oos.pos.app.service.PosIntentService", TransactionSenderService.class, TransactionSenderService$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public TransactionSenderService get() {
    TransactionSenderService result = new TransactionSenderService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionSenderService object) {
    object.transactionDataSender = transactionDataSender.get();
    // The subclass field is set first, then the superclass fields are filled through the supertype
    // binding.
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(transactionDataSender);
    injectMembersBindings.add(supertype);
  }

}
