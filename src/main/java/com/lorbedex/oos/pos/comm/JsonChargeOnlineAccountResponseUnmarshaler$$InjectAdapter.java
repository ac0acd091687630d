/*
 * Supplies JsonChargeOnlineAccountResponseUnmarshaler instances to Dagger, through the Binding it
 * extends and the javax.inject Provider interface it implements.
 */
package com.lorbedex.oos.pos.comm;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class JsonChargeOnlineAccountResponseUnmarshaler$$InjectAdapter extends Binding<JsonChargeOnlineAccountResponseUnmarshaler> implements Provider<JsonChargeOnlineAccountResponseUnmarshaler> {

	public JsonChargeOnlineAccountResponseUnmarshaler$$InjectAdapter() {
		// Registers both keys under the class name; the true flag marks the binding as a
		// singleton.
		super("com.lorbedex.oos.pos.comm.JsonChargeOnlineAccountResponseUnmarshaler", "members/com.lorbedex.oos.pos.comm.JsonChargeOnlineAccountResponseUnmarshaler", true, JsonChargeOnlineAccountResponseUnmarshaler.class);
	}

	@Override
	public JsonChargeOnlineAccountResponseUnmarshaler get() {
		// Uses the no-argument constructor, because the class has no injected members.
		return new JsonChargeOnlineAccountResponseUnmarshaler();
	}

}
