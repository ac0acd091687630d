/*
 * Dagger binding that creates and fills a ScreenShowFragment. attach asks the linker for the
 * ScreenShowCache binding and for the PosFragment members binding, and getDependencies reports
 * both as member-injection dependencies. get builds a fragment with the no-argument constructor
 * and passes it to injectMembers. injectMembers sets the cache field, then hands the object to the
 * parent binding. attach must run before get or injectMembers, because both binding fields stay
 * null until then.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import com.lorbedex.oos.pos.persist.common.ScreenShowCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ScreenShowFragment$$InjectAdapter extends Binding<ScreenShowFragment>
		implements Provider<ScreenShowFragment>, MembersInjector<ScreenShowFragment> {
	private Binding screenShowCacheBinding;
	private Binding fragmentBinding;

	public ScreenShowFragment$$InjectAdapter() {
		// The fragment is registered under both its provide key and its members key, and not as a
		// singleton.
		super("com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment", "members/com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment", false, ScreenShowFragment.class);
	}

	@Override
	public void attach(Linker linker) {
		screenShowCacheBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenShowCache", ScreenShowFragment.class, ScreenShowFragment$$InjectAdapter.class.getClassLoader());
		// The superclass members binding is requested separately so that the fields PosFragment
		// itself injects are filled as well.
		fragmentBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosFragment", ScreenShowFragment.class, ScreenShowFragment$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(screenShowCacheBinding);
		injectMembersBindings.add(fragmentBinding);
	}

	@Override
	public ScreenShowFragment get() {
		ScreenShowFragment result = new ScreenShowFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ScreenShowFragment object) {
		object.screenShowCache = (ScreenShowCache)screenShowCacheBinding.get();
		// The own field is set first, then the inherited PosFragment members are filled through
		// the parent binding.
		fragmentBinding.injectMembers(object);
	}

}
