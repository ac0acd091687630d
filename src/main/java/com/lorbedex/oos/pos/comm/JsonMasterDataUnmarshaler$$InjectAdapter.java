/*
 * Supplies JsonMasterDataUnmarshaler instances to the Dagger object graph and fills their gson
 * field. attach asks the linker for the Gson binding. get builds an instance with the no-argument
 * constructor and then runs injectMembers on it. getDependencies reports Gson as a
 * members-injection dependency. attach must run before get or injectMembers, because gsonBinding
 * stays null until then.
 */
package com.lorbedex.oos.pos.comm;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.lorbedex.oos.pos.comm.JsonMasterDataUnmarshaler}.
 */
public final class JsonMasterDataUnmarshaler$$InjectAdapter
        extends Binding<JsonMasterDataUnmarshaler>
        implements Provider<JsonMasterDataUnmarshaler>,
        MembersInjector<JsonMasterDataUnmarshaler> {

    /**
     * Holds the Gson binding that attach resolves and injectMembers reads.
     */
    private Binding gsonBinding;

    public JsonMasterDataUnmarshaler$$InjectAdapter() {
        // The third argument marks the binding as a singleton, which matches the @Singleton
        // annotation on the class.
        super("com.lorbedex.oos.pos.comm.JsonMasterDataUnmarshaler",
                "members/com.lorbedex.oos.pos.comm.JsonMasterDataUnmarshaler",
                true, JsonMasterDataUnmarshaler.class);
    }

    @Override
    public void attach(Linker linker) {
        gsonBinding = linker.requestBinding("com.google.gson.Gson",
                JsonMasterDataUnmarshaler.class,
                JsonMasterDataUnmarshaler$$InjectAdapter.class
                        .getClassLoader());
    }

    @Override
    public JsonMasterDataUnmarshaler get() {
        final JsonMasterDataUnmarshaler object = new JsonMasterDataUnmarshaler();
        injectMembers(object);
        return object;
    }

    @Override
    public void injectMembers(JsonMasterDataUnmarshaler object) {
        object.gson = (Gson) gsonBinding.get();
    }

    @Override
    public void getDependencies(Set getBindings, Set injectMembersBindings) {
        injectMembersBindings.add(gsonBinding);
    }
}
