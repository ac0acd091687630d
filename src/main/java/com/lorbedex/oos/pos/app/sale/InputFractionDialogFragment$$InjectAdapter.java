package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InputFractionDialogFragment>} implementation which satisfies
 * dependencies and invokes {@code @Inject} members on InputFractionDialogFragment.
 * Note: This class was generated, you should not modify it!
 */
public final class InputFractionDialogFragment$$InjectAdapter extends Binding<InputFractionDialogFragment>
		implements Provider<InputFractionDialogFragment>, MembersInjector<InputFractionDialogFragment> {

	// injected members
	private Binding<ConfigManager> configManagerBinding;

	// superclass members
	private Binding<PosDialogFragment> dialogFragmentBinding;

	/**
	 * Creates a binding to InputFractionDialogFragment members.
	 */
	public InputFractionDialogFragment$$InjectAdapter() {
		// NOT_SINGLETON gives each get() a new fragment instance.
		super("com.lorbedex.oos.pos.app.sale.InputFractionDialogFragment",
				"members/com.lorbedex.oos.pos.app.sale.InputFractionDialogFragment",
				NOT_SINGLETON, InputFractionDialogFragment.class);
	}

	/**
	 * Links with other bindings in the object graph.
	 */
	public void attach(Linker linker) {
		configManagerBinding = (Binding<ConfigManager>) linker.requestBinding(
				"com.lorbedex.oos.pos.business.config.ConfigManager",
				InputFractionDialogFragment.class, getClass().getClassLoader());
		// Requested with a members key, so only PosDialogFragment's injected fields are bound. It
		// is never used to construct a PosDialogFragment.
		dialogFragmentBinding = (Binding<PosDialogFragment>) linker.requestBinding(
				"members/com.lorbedex.oos.pos.app.base.PosDialogFragment",
				InputFractionDialogFragment.class, getClass().getClassLoader(),
				false, true);
	}

	/**
	 * Acquires an instance of InputFractionDialogFragment
	 * with {@code @Inject}-annotated members.
	 */
	public InputFractionDialogFragment get() {
		InputFractionDialogFragment result = new InputFractionDialogFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the members of {@code existing} into InputFractionDialogFragment,
	 * including all of its superclasses and fields.
	 */
	public void injectMembers(InputFractionDialogFragment existing) {
		// Sets this class's own field, then delegates inherited fields. Without the delegate,
		// PosDialogFragment's @Inject fields would stay unset.
		existing.configManager = configManagerBinding.get();
		dialogFragmentBinding.injectMembers(existing);
	}

	/**
	 * Collects the dependencies of InputFractionDialogFragment.
	 */
	public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectMembers) {
		// Both bindings are member injections, so nothing goes into injectable.
		injectMembers.add(configManagerBinding);
		injectMembers.add(dialogFragmentBinding);
	}

}
