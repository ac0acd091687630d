package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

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
public final class TipPromptDialogFragment$$InjectAdapter extends Binding<TipPromptDialogFragment>
    implements Provider<TipPromptDialogFragment>, MembersInjector<TipPromptDialogFragment> {
  private Binding posEngineBinding;
  private Binding configManagerBinding;
  private Binding dialogFragmentBinding;

  public TipPromptDialogFragment$$InjectAdapter() {
    super("com.lorbedex.oos.pos.app.payment.TipPromptDialogFragment", "members/com.lorbedex.oos.pos.app.payment.TipPromptDialogFragment", NOT_SINGLETON, TipPromptDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    posEngineBinding = (Binding)linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", TipPromptDialogFragment.class, TipPromptDialogFragment$$InjectAdapter.class.getClassLoader());
    configManagerBinding = (Binding)linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", TipPromptDialogFragment.class, TipPromptDialogFragment$$InjectAdapter.class.getClassLoader());
    dialogFragmentBinding = (Binding)linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", TipPromptDialogFragment.class, TipPromptDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Returns the binding for the provided key.
   * 
   * @return binding of {@code TipPromptDialogFragment}
   */
  @Override
  public TipPromptDialogFragment get() {
    TipPromptDialogFragment result = new TipPromptDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection into private fields.
   */
  @Override
  public void injectMembers(TipPromptDialogFragment object) {
    object.posEngine = (PosEngine)posEngineBinding.get();
    object.configManager = (ConfigManager)configManagerBinding.get();
    dialogFragmentBinding.injectMembers(object);
  }

  /**
   * Adds this binding's direct dependencies to the {@code
   * injectableBindings} and {@code injectedPlainJavaClasses} sets.
   * Dependencies are not required to be resolved and may be null.
   */
  @Override
  public void getDependencies(Set injectable, Set dependencies) {
    dependencies.add(posEngineBinding);
    dependencies.add(configManagerBinding);
    dependencies.add(dialogFragmentBinding);
  }
}
