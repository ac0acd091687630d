/*
 * Supplies Dagger with a members-only binding for TablePartySelectorWidget. attach looks up the
 * ConfigManager and PosEngine bindings through the Linker, getDependencies reports them so the
 * graph resolves them first, and injectMembers copies their values into the widget's
 * package-private fields. attach must run before injectMembers, since both binding fields stay
 * null until then.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TablePartySelectorWidget$$InjectAdapter extends Binding<TablePartySelectorWidget> implements
        MembersInjector<TablePartySelectorWidget> {
	private Binding<ConfigManager> configManager;
	private Binding<PosEngine> posEngine;

	public TablePartySelectorWidget$$InjectAdapter() {
		// A null provide key means this binding only injects an existing widget and never
		// constructs one; the graph finds it by the members key.
		super(null, "members/com.lorbedex.oos.pos.app.setup.TablePartySelectorWidget", false,
		        TablePartySelectorWidget.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager",
		        TablePartySelectorWidget.class, TablePartySelectorWidget$$InjectAdapter.class.getClassLoader());
		posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine",
		        TablePartySelectorWidget.class, TablePartySelectorWidget$$InjectAdapter.class.getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(configManager);
		injectMembersBindings.add(posEngine);
	}

	@Override
	public void injectMembers(TablePartySelectorWidget object) {
		object.configManager = configManager.get();
		object.posEngine = posEngine.get();
	}

}
