package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<?>} implementation which satisfies
 * dependencies, injects members and may be linked.
 * <br/><br/>
 * This class is an internal implementation detail, and its structure can change over time.
 * Users should not reference this type directly.
 *
 * <p>You can set breakpoints on the constructor or the static inner factory in this
 * class to find out where the generated injector is being used in the application,
 * or subclass it to create a custom binding.</p>
 *
 * @generated
 */
public final class WaitForTseSignatureTask$$InjectAdapter extends Binding<WaitForTseSignatureTask>
    implements MembersInjector<WaitForTseSignatureTask> {
  private Binding tseSignatureDaoBinding;
  private Binding tseServiceBinding;
  private Binding asyncTaskBinding;

  public WaitForTseSignatureTask$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask", NOT_SINGLETON, WaitForTseSignatureTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    tseSignatureDaoBinding = (Binding)linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", WaitForTseSignatureTask.class, WaitForTseSignatureTask$$InjectAdapter.class.getClassLoader());
    tseServiceBinding = (Binding)linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", WaitForTseSignatureTask.class, WaitForTseSignatureTask$$InjectAdapter.class.getClassLoader());
    asyncTaskBinding = (Binding)linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", WaitForTseSignatureTask.class, WaitForTseSignatureTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection into private fields.
   */
  @Override
  public void injectMembers(WaitForTseSignatureTask object) {
    object.tseSignatureDao = (TseSignatureDao)tseSignatureDaoBinding.get();
    object.tseService = (TseService)tseServiceBinding.get();
    asyncTaskBinding.injectMembers(object);
  }

  /**
   * Adds this binding's direct dependencies to the {@code
   * injectableBindings} and {@code injectedPlainJavaClasses} sets.
   * Dependencies are not required to be resolved and may be null.
   */
  @Override
  public void getDependencies(Set injectable, Set dependencies) {
    dependencies.add(tseSignatureDaoBinding);
    dependencies.add(tseServiceBinding);
    dependencies.add(asyncTaskBinding);
  }
}
