/*
 * Dagger binding that builds DienstplanmacherClockingDialogFrament instances and fills their
 * injected members. attach must run first, because it resolves the NFC service binding and the
 * superclass's members binding that get and injectMembers then use.
 */
package com.lorbedex.oos.pos.app.custom;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.service.EloNfcService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DienstplanmacherClockingDialogFrament$$InjectAdapter extends Binding<DienstplanmacherClockingDialogFrament> implements Provider<DienstplanmacherClockingDialogFrament>, MembersInjector<DienstplanmacherClockingDialogFrament> {
  private Binding<EloNfcService> nfcService;
  private Binding<PosDialogFragment> parentBinding;

  public DienstplanmacherClockingDialogFrament$$InjectAdapter() {
    // Registers under the class's provide key and members key; false marks it as not a singleton,
    // so each get builds a new instance.
    super("com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament", "members/com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament", false, com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament.class);
  }

  @Override
  public void attach(Linker linker) {
    nfcService = (Binding<EloNfcService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.EloNfcService", DienstplanmacherClockingDialogFrament.class, getClass().getClassLoader());
    // Requests only the members binding of PosDialogFragment, which injects the fields declared in
    // the superclass.
    parentBinding = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", DienstplanmacherClockingDialogFrament.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as member-injection dependencies only, since the constructor takes
    // no parameters.
    injectMembersBindings.add(nfcService);
    injectMembersBindings.add(parentBinding);
  }

  @Override
  public DienstplanmacherClockingDialogFrament get() {
    DienstplanmacherClockingDialogFrament result = new DienstplanmacherClockingDialogFrament();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DienstplanmacherClockingDialogFrament object) {
    object.nfcService = nfcService.get();
    // Superclass fields are injected after this class's own nfcService field.
    parentBinding.injectMembers(object);
  }

}
