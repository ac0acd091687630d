/*
 * Fills PosEventRetrievalServer's package-visible engineListener field for Dagger: attach looks up
 * the listener binding by its fully qualified class name, getDependencies reports it, and
 * injectMembers copies the bound instance into the field.
 */
package com.lorbedex.oos.pos.app.display;

import com.lorbedex.oos.pos.business.engine.PosEngineListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects PosEngineListener
 * 
 */
public final class PosEventRetrievalServer$$InjectAdapter extends Binding<PosEventRetrievalServer> implements MembersInjector<PosEventRetrievalServer> {
	private Binding<PosEngineListener> engineListener;

	/** Constructor **/
	public PosEventRetrievalServer$$InjectAdapter() {
		// There is no provide key, only the members key, so this binding fills the fields of an
		// existing server but cannot construct one; false marks it as not a singleton.
		super(null, "members/com.lorbedex.oos.pos.app.display.PosEventRetrievalServer", false, PosEventRetrievalServer.class);
	}

	/** {@inheritDoc} **/
	@Override
	public void attach(final Linker linker) {
		engineListener = (Binding<PosEngineListener>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngineListener", PosEventRetrievalServer.class,
				PosEventRetrievalServer$$InjectAdapter.class.getClassLoader());
	}

	/** {@inheritDoc} **/
	@Override
	public void getDependencies(final Set<Binding<?>> injectMembersSet, final Set<Binding<?>> injectMembersSet2) {
		injectMembersSet2.add(engineListener);
	}

	/** {@inheritDoc} **/
	@Override
	public void injectMembers(final PosEventRetrievalServer object) {
		object.engineListener = engineListener.get();
	}
}
