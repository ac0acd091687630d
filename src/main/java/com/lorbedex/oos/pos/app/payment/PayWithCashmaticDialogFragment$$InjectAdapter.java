/*
 * Dagger binding that lets the object graph build a PayWithCashmaticDialogFragment and fill its
 * injected fields. attach resolves the PosEngine, ConfigManager and CashmaticService bindings,
 * plus the members binding of the PosDialogFragment superclass. get and injectMembers only read
 * those bindings, so attach must run before either. getDependencies reports all four bindings as
 * members-injection dependencies so the linker can check them as a whole.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.service.CashmaticService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PayWithCashmaticDialogFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new instances via {@code PayWithCashmaticDialogFragment()} by
 * invoking the default, no-arguments constructor.</li>
 * <li>Setting injectable fields on newly created instances.</li>
 * </ul>
 * This class is an internal implementation detail of Dagger and may change in non-backwards
 * compatible ways.
 */
public final class PayWithCashmaticDialogFragment$$InjectAdapter extends Binding<PayWithCashmaticDialogFragment>
			implements Provider<PayWithCashmaticDialogFragment>, MembersInjector<PayWithCashmaticDialogFragment> {
	/**
	 * Each binding stays null until attach assigns it; injectMembers casts whatever the binding
	 * returns to the field's type.
	 */
	private Binding posEngineBinding;
	private Binding configManagerBinding;
	private Binding dialogFragmentBinding;
	private Binding cashmaticServiceBinding;

	/**
	 * Registers the provide key and the "members/" key for this class, and passes false so each
	 * get builds a fresh fragment instead of reusing one.
	 */
	public PayWithCashmaticDialogFragment$$InjectAdapter() {
		super("com.lorbedex.oos.pos.app.payment.PayWithCashmaticDialogFragment",
				"members/com.lorbedex.oos.pos.app.payment.PayWithCashmaticDialogFragment", false,
				PayWithCashmaticDialogFragment.class);
	}

	@Override
	public void attach(Linker linker) {
		posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine",
					PayWithCashmaticDialogFragment.class,
					getClass().getClassLoader());
		configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager",
					PayWithCashmaticDialogFragment.class,
					getClass().getClassLoader());
		cashmaticServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.app.service.CashmaticService",
				PayWithCashmaticDialogFragment.class,
				getClass().getClassLoader());

		// The superclass is requested by its "members/" key, so only its injected fields are
		// filled and no second object is constructed.
		dialogFragmentBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment",
					PayWithCashmaticDialogFragment.class,
					getClass().getClassLoader(), false, true);
	}

	@Override
	public PayWithCashmaticDialogFragment get() {
		PayWithCashmaticDialogFragment result = new PayWithCashmaticDialogFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PayWithCashmaticDialogFragment object) {
		object.posEngine = (PosEngine) posEngineBinding.get();
		object.configManager = (ConfigManager) configManagerBinding.get();
		object.cashmaticService = (CashmaticService) cashmaticServiceBinding.get();
		// Fields declared in PosDialogFragment are handed to that class's own members binding
		// rather than set here.
		dialogFragmentBinding.injectMembers(object);
	}

	@Override
	public void getDependencies(Set getBindings, Set injectMembersBindings) {
		injectMembersBindings.add(posEngineBinding);
		injectMembersBindings.add(configManagerBinding);
		injectMembersBindings.add(cashmaticServiceBinding);
		injectMembersBindings.add(dialogFragmentBinding);
	}
}
