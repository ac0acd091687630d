/*
 * Supplies Dagger with JsonDeviceConfigurationUnmarshaler instances. attach looks up the Gson
 * binding from the linker; get builds an instance with the no-argument constructor and hands it to
 * injectMembers, which copies the Gson into its gson field. attach must run before get or
 * injectMembers, because gsonBinding stays null until then.
 */
package com.lorbedex.oos.pos.comm;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final
class JsonDeviceConfigurationUnmarshaler$$InjectAdapter
        extends Binding<JsonDeviceConfigurationUnmarshaler>
        implements Provider<JsonDeviceConfigurationUnmarshaler>, MembersInjector<JsonDeviceConfigurationUnmarshaler> {

    private Binding gsonBinding;


    public JsonDeviceConfigurationUnmarshaler$$InjectAdapter() {
        // The two keys name the provider binding and the members-injection binding, and true marks
        // this binding as a singleton, matching the class's @Singleton.
        super("com.lorbedex.oos.pos.comm.JsonDeviceConfigurationUnmarshaler", "members/com.lorbedex.oos.pos.comm.JsonDeviceConfigurationUnmarshaler", true, JsonDeviceConfigurationUnmarshaler.class);
    }

    @Override
    public JsonDeviceConfigurationUnmarshaler get() {
        JsonDeviceConfigurationUnmarshaler result = new JsonDeviceConfigurationUnmarshaler();
        injectMembers(result);
        return result;
    }

    @Override
    public void attach(Linker linker) {
        gsonBinding = linker.requestBinding("com.google.gson.Gson", JsonDeviceConfigurationUnmarshaler.class, JsonDeviceConfigurationUnmarshaler$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void injectMembers(JsonDeviceConfigurationUnmarshaler object) {
        object.gson = (Gson) gsonBinding.get();
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Gson is reported only as a members-injection dependency, since the constructor takes no
        // arguments and the field is filled afterwards.
        injectMembersBindings.add(gsonBinding);
    }

}
