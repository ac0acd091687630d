package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CustomEanEngine>} implementation which satisfies
 * dependencies and invokes {@code @Inject} members on CustomEanEngine.
 * Note: This class was generated, you should not modify it!
 */
public final class CustomEanEngine$$InjectAdapter extends Binding<CustomEanEngine>
		implements Provider<CustomEanEngine>, MembersInjector<CustomEanEngine> {

	// injected members
	private Binding<PosEngine> posEngineBinding;
	private Binding<ConfigManager> configManagerBinding;

	/**
	 * Creates a binding to CustomEanEngine members.
	 */
	public CustomEanEngine$$InjectAdapter() {
		// NOT_SINGLETON makes every get() build a new CustomEanEngine. The members key lets
		// existing instances be injected.
		super("com.lorbedex.oos.pos.app.sale.CustomEanEngine",
				"members/com.lorbedex.oos.pos.app.sale.CustomEanEngine",
				NOT_SINGLETON, CustomEanEngine.class);
	}

	/**
	 * Links with other bindings in the object graph.
	 */
	public void attach(Linker linker) {
		// Bindings are looked up by fully qualified class-name strings. Renaming or moving
		// PosEngine or ConfigManager must keep these keys in step.
		posEngineBinding = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine",
				CustomEanEngine.class, getClass().getClassLoader());
		configManagerBinding = (Binding<ConfigManager>) linker.requestBinding(
				"com.lorbedex.oos.pos.business.config.ConfigManager",
				CustomEanEngine.class, getClass().getClassLoader());
	}

	/**
	 * Acquires an instance of CustomEanEngine
	 * with {@code @Inject}-annotated members.
	 */
	public CustomEanEngine get() {
		// The no-arg constructor leaves both fields null until injectMembers fills them.
		CustomEanEngine result = new CustomEanEngine();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the members of {@code existing} into CustomEanEngine,
	 * including all of its superclasses and fields.
	 */
	public void injectMembers(CustomEanEngine existing) {
		existing.posEngine = posEngineBinding.get();
		existing.configManager = configManagerBinding.get();
	}

	/**
	 * Collects the dependencies of CustomEanEngine.
	 */
	public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectMembers) {
		// Both dependencies are field injections, not constructor parameters, so nothing is added
		// to injectable.
		injectMembers.add(posEngineBinding);
		injectMembers.add(configManagerBinding);
	}

}
