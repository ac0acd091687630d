/*
 * Dagger binding that creates and fills in TablePlanPartyChooserDialogFragment. attach must run
 * first: it looks up the bindings for PosEngine, ConfigManager and the PosDialogFragment members,
 * and stores them in the three fields. get builds the fragment with its no-argument constructor
 * and hands it to injectMembers. injectMembers sets posEngine and configManager, then lets the
 * superclass members binding fill the inherited fields.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of
 * {@link com.lorbedex.oos.pos.app.sale.TablePlanPartyChooserDialogFragment}
 */
public final class TablePlanPartyChooserDialogFragment$$InjectAdapter
	extends Binding<TablePlanPartyChooserDialogFragment> implements Provider<TablePlanPartyChooserDialogFragment>, MembersInjector<TablePlanPartyChooserDialogFragment> {
	private Binding engineBinding;
	private Binding configBinding;
	private Binding dialogFragmentBinding;

	public TablePlanPartyChooserDialogFragment$$InjectAdapter() {
		// The arguments are the provide key, the members key, a false singleton flag (each get
		// returns a new fragment) and the bound class.
		super("com.lorbedex.oos.pos.app.sale.TablePlanPartyChooserDialogFragment", "members/com.lorbedex.oos.pos.app.sale.TablePlanPartyChooserDialogFragment", false, TablePlanPartyChooserDialogFragment.class);
	}

	/**
	* Used internally to link bindings/providers together at run time
	* according to their dependency graph.
	*/
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		engineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", TablePlanPartyChooserDialogFragment.class, TablePlanPartyChooserDialogFragment$$InjectAdapter.class.getClassLoader());
		configBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", TablePlanPartyChooserDialogFragment.class, TablePlanPartyChooserDialogFragment$$InjectAdapter.class.getClassLoader());
		// The members/ key asks for the binding that injects PosDialogFragment's own fields, so
		// inherited @Inject fields are filled too.
		dialogFragmentBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", TablePlanPartyChooserDialogFragment.class, TablePlanPartyChooserDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
	}

	/**
	* Used internally obtain dependency information, such as for cyclical
	* graph detection.
	*/
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go into the members set and none into getBindings, because the fragment's
		// constructor takes no injected arguments.
		injectMembersBindings.add(engineBinding);
		injectMembersBindings.add(configBinding);
		injectMembersBindings.add(dialogFragmentBinding);
	}

	@Override
	public TablePlanPartyChooserDialogFragment get() {
		TablePlanPartyChooserDialogFragment result = new TablePlanPartyChooserDialogFragment();
		// get injects before returning, so callers never see a fragment with null posEngine or
		// configManager.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(TablePlanPartyChooserDialogFragment object) {
		object.posEngine = (PosEngine) engineBinding.get();
		object.configManager = (ConfigManager) configBinding.get();
		// Runs after the two field assignments and injects only the superclass fields.
		dialogFragmentBinding.injectMembers(object);
	}

}
