/*
 * Provides JsonPayOnlineResponseUnmarshaler instances to Dagger. The class has no injected
 * members, so there is no attach or members-injection step.
 */
package com.lorbedex.oos.pos.comm;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.lorbedex.oos.pos.comm.JsonPayOnlineResponseUnmarshaler}.
 */
public final class JsonPayOnlineResponseUnmarshaler$$InjectAdapter
        extends Binding<JsonPayOnlineResponseUnmarshaler>
        implements Provider<JsonPayOnlineResponseUnmarshaler> {

    public JsonPayOnlineResponseUnmarshaler$$InjectAdapter() {
        // true marks this binding as a singleton.
        super("com.lorbedex.oos.pos.comm.JsonPayOnlineResponseUnmarshaler",
                "members/com.lorbedex.oos.pos.comm.JsonPayOnlineResponseUnmarshaler",
                true, JsonPayOnlineResponseUnmarshaler.class);
    }

    @Override
    public JsonPayOnlineResponseUnmarshaler get() {
        // The no-argument constructor is all the setup this class needs.
        final JsonPayOnlineResponseUnmarshaler object = new JsonPayOnlineResponseUnmarshaler();
        return object;
    }
}
