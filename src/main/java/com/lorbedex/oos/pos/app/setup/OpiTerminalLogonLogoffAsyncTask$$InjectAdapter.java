/*
 * Provides Dagger 1 member injection for OpiTerminalLogonLogoffAsyncTask. attach resolves the
 * PosManager, CardPaymentOPIService and PosAsyncTask members bindings from the Linker.
 * injectMembers sets posManager and cardPaymentService, then delegates the supertype's fields to
 * the members binding. getDependencies lists all three as member-injection dependencies, so attach
 * must have run before either method is used.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OpiTerminalLogonLogoffAsyncTask$$InjectAdapter extends Binding<OpiTerminalLogonLogoffAsyncTask> implements MembersInjector<OpiTerminalLogonLogoffAsyncTask> {
	private Binding posManagerBinding;
	private Binding cardPaymentServiceBinding;
	private Binding membersBinding;

	public OpiTerminalLogonLogoffAsyncTask$$InjectAdapter() {
		// No provide key is given, so this binding injects into a task created by its constructor
		// call elsewhere rather than creating one. False makes it unscoped.
		super(null, "members/com.lorbedex.oos.pos.app.setup.OpiTerminalLogonLogoffAsyncTask", false, OpiTerminalLogonLogoffAsyncTask.class);
	}

	@Override
	public void injectMembers(OpiTerminalLogonLogoffAsyncTask opiTerminalLogonLogoffAsyncTask) {
		opiTerminalLogonLogoffAsyncTask.posManager = (PosManager) posManagerBinding.get();
		opiTerminalLogonLogoffAsyncTask.cardPaymentService = (CardPaymentOPIService) cardPaymentServiceBinding.get();
		// Runs after this class's two fields are set, letting the PosAsyncTask binding fill
		// whatever it declares.
		membersBinding.injectMembers(opiTerminalLogonLogoffAsyncTask);
	}

	@Override
	public void attach(Linker linker) {
		posManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", OpiTerminalLogonLogoffAsyncTask.class, OpiTerminalLogonLogoffAsyncTask$$InjectAdapter.class.getClassLoader());
		cardPaymentServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService", OpiTerminalLogonLogoffAsyncTask.class, OpiTerminalLogonLogoffAsyncTask$$InjectAdapter.class.getClassLoader());
		membersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", OpiTerminalLogonLogoffAsyncTask.class, OpiTerminalLogonLogoffAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set getBindings, Set injectMembersBindings) {
		injectMembersBindings.add(posManagerBinding);
		injectMembersBindings.add(cardPaymentServiceBinding);
		injectMembersBindings.add(membersBinding);
	}
}
