/*
 * Fills the injected fields of a PosActivity from the Dagger object graph at run time. attach asks
 * the Linker for one binding per injected service type, plus a members binding for the
 * GuardedActivity superclass. getDependencies reports all of these bindings so the linker can
 * resolve them before use. injectMembers then copies each binding's value into the matching field
 * and passes the same instance to the superclass binding. attach must run before injectMembers,
 * because every binding field stays null until then.
 */
package com.lorbedex.oos.pos.app.base;

import com.lorbedex.oos.pos.app.service.ExternalNFCService;
import com.lorbedex.oos.pos.app.service.PosEngineMasterServer;
import com.lorbedex.oos.pos.app.service.SunmiConnectionService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.CustomFunctionService;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<PosActivity>} implementation which satisfies Dagger's
 * infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <li>Copying provided dependencies to the appropriate fields.
 * </ul>
 */
@SuppressWarnings("UnusedDeclaration")
public final class PosActivity$$InjectAdapter extends Binding<PosActivity> implements MembersInjector<PosActivity> {
	private Binding<PosEngine> engineBinding;
	private Binding<ConfigManager> configManagerBinding;
	private Binding<PosManager> posManagerBinding;
	private Binding<SunmiConnectionService> sunmiConnectionBinding;
	private Binding<TseService> tseServiceBinding;
	private Binding<CustomFunctionService> customFunctionBinding;
	private Binding<ExternalNFCService> externalNfcBinding;
	private Binding<PosEngineMasterServer> masterServerBinding;
	private Binding<PrintQueueService> printQueueBinding;
	/**
	 * Unlike the fields above, this binding supplies no value; it injects GuardedActivity's own
	 * fields into an existing instance.
	 */
	private Binding<GuardedActivity> guardedActivityBinding;

	public PosActivity$$InjectAdapter() {
		// The provide key is null and the key starts with "members/", so this binding can only
		// fill an existing PosActivity, never construct one; PosActivity.class is passed as the
		// object that requires it.
		super(null, "members/com.lorbedex.oos.pos.app.base.PosActivity", false, PosActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Each key is the fully qualified name of the field's type, and PosActivity.class is named
		// as the requester when the linker looks up that binding.
		engineBinding = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", PosActivity.class, getClass().getClassLoader());
		configManagerBinding = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosActivity.class, getClass().getClassLoader());
		posManagerBinding = (Binding<PosManager>) linker.requestBinding("com.lorbedex.oos.pos.business.setup.PosManager", PosActivity.class, getClass().getClassLoader());
		sunmiConnectionBinding = (Binding<SunmiConnectionService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.SunmiConnectionService", PosActivity.class, getClass().getClassLoader());
		tseServiceBinding = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PosActivity.class, getClass().getClassLoader());

		customFunctionBinding = (Binding<CustomFunctionService>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.CustomFunctionService", PosActivity.class, getClass().getClassLoader());
		externalNfcBinding = (Binding<ExternalNFCService>) linker.requestBinding("com.lorbedex.oos.pos.app.service.ExternalNFCService", PosActivity.class, getClass().getClassLoader());

		masterServerBinding = (Binding<PosEngineMasterServer>) linker.requestBinding("com.lorbedex.oos.pos.app.service.PosEngineMasterServer", PosActivity.class, getClass().getClassLoader());
        printQueueBinding = (Binding<PrintQueueService>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PrintQueueService", PosActivity.class, getClass().getClassLoader());

		// The "members/" key asks for the superclass's field injector rather than a provider; the
		// two flags let it resolve even when GuardedActivity has nothing to inject.
		guardedActivityBinding = (Binding<GuardedActivity>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.GuardedActivity", PosActivity.class, getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
	}

	/**
	 * Used internally copy object dependencies into other bindings. Add your
	 * object's non-injected dependencies to the {@code getBindings} set.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings rather than getBindings because they feed
		// field injection only; this class has no constructor injection.
		injectMembersBindings.add(engineBinding);
		injectMembersBindings.add(configManagerBinding);
		injectMembersBindings.add(posManagerBinding);
		injectMembersBindings.add(sunmiConnectionBinding);
		injectMembersBindings.add(tseServiceBinding);
		injectMembersBindings.add(customFunctionBinding);
		injectMembersBindings.add(externalNfcBinding);
		injectMembersBindings.add(masterServerBinding);
		injectMembersBindings.add(printQueueBinding);

		injectMembersBindings.add(guardedActivityBinding);
	}

	/**
	 * Copies injectable dependencies to their corresponding fields.
	 */
	@Override
	public void injectMembers(PosActivity type) {
		// Each get() supplies the instance the graph holds for that type; a field whose binding
		// was never attached fails here with a NullPointerException.
		type.posEngine = engineBinding.get();
		type.configManager = configManagerBinding.get();
		type.posManager = posManagerBinding.get();
		type.sunmiConnectionService = sunmiConnectionBinding.get();
		type.tseService = tseServiceBinding.get();
		type.customFunctionService = customFunctionBinding.get();
		type.externalNfcService = externalNfcBinding.get();
		type.posEngineMasterServer = masterServerBinding.get();
		type.printQueueService = printQueueBinding.get();

		// Superclass fields are filled last, on the same instance, after all of PosActivity's own
		// fields are set.
		guardedActivityBinding.injectMembers(type);
	}

}
