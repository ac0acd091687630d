/*
 * Lets Dagger create ClosePosActivity as well as inject it. attach looks up the ReportGenerator
 * binding and the members binding of PosActivity, and getDependencies lists both. get builds an
 * instance with the no-argument constructor and runs injectMembers on it. injectMembers sets
 * reportGenerator and then delegates to the supertype binding for the inherited fields.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ClosePosActivity$$InjectAdapter extends Binding<ClosePosActivity> implements Provider<ClosePosActivity>, MembersInjector<ClosePosActivity> {
  private Binding<ReportGenerator> reportGenerator;
  private Binding<PosActivity> supertype;

  public ClosePosActivity$$InjectAdapter() {
    // A provide key is given as well as the members key, so this binding can serve requests for
    // ClosePosActivity itself through get.
    super("com.lorbedex.oos.pos.app.setup.ClosePosActivity", "members/com.lorbedex.oos.pos.app.setup.ClosePosActivity", NOT_SINGLETON, ClosePosActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    reportGenerator = (Binding<ReportGenerator>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.ReportGenerator", ClosePosActivity.class, getClass().getClassLoader());
    supertype = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", ClosePosActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(reportGenerator);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ClosePosActivity get() {
    ClosePosActivity result = new ClosePosActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ClosePosActivity object) {
    object.reportGenerator = reportGenerator.get();
    supertype.injectMembers(object);
  }

}
