/*
 * Creates and injects ScreenMenuFragment instances for Dagger. attach resolves two bindings
 * through the Linker. get builds a fragment with the no-argument constructor and passes it to
 * injectMembers, which sets reportGenerator and then hands the object to the members binding of
 * PosEngineListenerFragment. attach must run before get or injectMembers, because both binding
 * fields start out null.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.engine.ReportGenerator;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation used to inject the fields and constructor of {@link ScreenMenuFragment}.
 */
public final class ScreenMenuFragment$$InjectAdapter extends Binding<ScreenMenuFragment> implements Provider<ScreenMenuFragment>, MembersInjector<ScreenMenuFragment> {
	private Binding reportGeneratorBinding;
	private Binding membersBinding;

	public ScreenMenuFragment$$InjectAdapter() {
		super("com.lorbedex.oos.pos.app.sale.ScreenMenuFragment", "members/com.lorbedex.oos.pos.app.sale.ScreenMenuFragment", NOT_SINGLETON, ScreenMenuFragment.class);
	}

	@Override
	public ScreenMenuFragment get() {
		ScreenMenuFragment result = new ScreenMenuFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void attach(Linker linker) {
		reportGeneratorBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.ReportGenerator", ScreenMenuFragment.class, getClass().getClassLoader());
		// Also asks for the members binding of PosEngineListenerFragment, so that inherited
		// injected fields are filled as well.
		membersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosEngineListenerFragment", ScreenMenuFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(reportGeneratorBinding);
		injectMembersBindings.add(membersBinding);
	}

	@Override
	public void injectMembers(ScreenMenuFragment object) {
		object.reportGenerator = (ReportGenerator)reportGeneratorBinding.get();
		// The field declared here is set first; the inherited members are then filled through the
		// superclass binding.
		membersBinding.injectMembers(object);
	}

}
