/*
 * Dagger binding that builds and fills a TseActivity. attach looks up the TseService binding and
 * the PosActivity members binding, and getDependencies reports both to the graph. injectMembers
 * sets tseService2 first and then lets the PosActivity binding fill the inherited fields. get
 * creates a new instance on each call and injects it the same way.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TseActivity$$InjectAdapter extends Binding<TseActivity> implements Provider<TseActivity>, MembersInjector<TseActivity> {
  private Binding<TseService> tseServiceBinding;
  private Binding<PosActivity> posActivityBinding;

  public TseActivity$$InjectAdapter() {
    // Passes the provide key, the members key, false so that get is not cached as a singleton, and
    // the class that owns the injected fields.
    super("com.lorbedex.oos.pos.app.setup.TseActivity", "members/com.lorbedex.oos.pos.app.setup.TseActivity", false, TseActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker)  {
    tseServiceBinding = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", TseActivity.class, TseActivity$$InjectAdapter.class.getClassLoader());
    // This is a members-injection key rather than a provide key, so it fills the fields
    // TseActivity inherits from PosActivity instead of creating a PosActivity.
    posActivityBinding = (Binding<PosActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", TseActivity.class, TseActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> keys, Set<Binding<?>> children) {
    children.add(tseServiceBinding);
    children.add(posActivityBinding);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override public void injectMembers(TseActivity object)  {
    object.tseService2 = tseServiceBinding.get();
    // The supertype's fields are injected after tseService2, so the superclass sees a subclass
    // whose field is already set.
    posActivityBinding.injectMembers(object);
  }

  @Override public TseActivity get() {
    TseActivity result = new TseActivity();
    injectMembers(result);
    return result;
  }
}
