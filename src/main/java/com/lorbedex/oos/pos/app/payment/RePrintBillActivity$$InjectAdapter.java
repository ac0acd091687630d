/*
 * Lets the graph both create a RePrintBillActivity and fill its fields. get builds an instance
 * with the no-argument constructor and runs injectMembers, which sets the e-bill service and then
 * injects the PosActivity members. attach must resolve both bindings first, and getDependencies
 * reports them for validation.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.service.EBillService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RePrintBillActivity$$InjectAdapter extends Binding<RePrintBillActivity> implements Provider<RePrintBillActivity>, MembersInjector<RePrintBillActivity> {
  private Binding<EBillService> ebillService;
  private Binding<PosActivity> supertype;

  public RePrintBillActivity$$InjectAdapter() {
    // Unlike the task adapters, this one passes a provide key, which is what makes get usable.
    super("com.lorbedex.oos.pos.app.payment.RePrintBillActivity", "members/com.lorbedex.oos.pos.app.payment.RePrintBillActivity", false, RePrintBillActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    ebillService = (Binding<EBillService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.EBillService", RePrintBillActivity.class, getClass().getClassLoader());
    // Requested as a library binding that may have no injectable fields, so linking does not fail
    // on PosActivity.
    supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", RePrintBillActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(ebillService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RePrintBillActivity get() {
    RePrintBillActivity result = new RePrintBillActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RePrintBillActivity object) {
    object.ebillService = ebillService.get();
    supertype.injectMembers(object);
  }

}
