/*
 * Injects dependencies into a PayWithILogsTask through the Dagger 1 linker. attach asks the linker
 * for five bindings: the engine, POS manager, config manager, server communication, and the
 * members of the PosAsyncTask supertype. getDependencies reports those five bindings so the graph
 * can link and validate them. injectMembers then copies the resolved instances into the task's
 * package-private fields. attach must run before injectMembers, because the binding fields are
 * null until it does.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@code com.lorbedex.oos.pos.app.payment.PayWithILogsTask}.
 */
public final class PayWithILogsTask$$InjectAdapter extends Binding<PayWithILogsTask> implements
		MembersInjector<PayWithILogsTask> {
	private Binding engineBinding;
	private Binding managerBinding;
	private Binding configBinding;
	private Binding serverBinding;
	private Binding taskSupertypeBinding;
	
	public PayWithILogsTask$$InjectAdapter() {
		// The null provide key together with the "members/" key makes this binding inject members
		// only; it never constructs tasks itself. The false flag means it is not a singleton.
		super(null, "members/com.lorbedex.oos.pos.app.payment.PayWithILogsTask", false, PayWithILogsTask.class);
	}

	@Override
	public void injectMembers(PayWithILogsTask t) {
		t.posEngine = (com.lorbedex.oos.pos.business.engine.PosEngine) engineBinding.get();
		t.posManager = (com.lorbedex.oos.pos.business.setup.PosManager) managerBinding.get();
		t.configManager = (com.lorbedex.oos.pos.business.config.ConfigManager) configBinding.get();
		t.serverCommunication = (com.lorbedex.oos.comm.common.ServerCommunication) serverBinding.get();
		// The supertype's members are injected after this class's own four fields.
		taskSupertypeBinding.injectMembers(t);
	}

	@Override
	public void attach(Linker linker) {
		engineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PayWithILogsTask.class, PayWithILogsTask$$InjectAdapter.class.getClassLoader());
		managerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PayWithILogsTask.class, PayWithILogsTask$$InjectAdapter.class.getClassLoader());
		configBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PayWithILogsTask.class, PayWithILogsTask$$InjectAdapter.class.getClassLoader());
		serverBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", PayWithILogsTask.class, PayWithILogsTask$$InjectAdapter.class.getClassLoader());
		// The extra false argument lets the PosAsyncTask supertype have no injectable members
		// without the request failing.
		taskSupertypeBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", PayWithILogsTask.class, PayWithILogsTask$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All five bindings are members-injection dependencies; getBindings stays empty because
		// the task is never built through a constructor binding.
		injectMembersBindings.add(engineBinding);
		injectMembersBindings.add(managerBinding);
		injectMembersBindings.add(configBinding);
		injectMembersBindings.add(serverBinding);
		injectMembersBindings.add(taskSupertypeBinding);
	}
}
