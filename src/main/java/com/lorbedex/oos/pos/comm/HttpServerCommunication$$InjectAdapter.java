/*
 * Dagger 1 binding that builds HttpServerCommunication objects and fills their ten injected
 * fields. attach looks up one binding per field by its fully qualified type key. get creates an
 * instance with the no-argument constructor and hands it to injectMembers, which copies each
 * looked-up binding's current value into the matching field. getDependencies reports those same
 * bindings to the graph. attach must run before get or injectMembers, because until then every
 * Binding field is null and the first dereference throws NullPointerException.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates {@link HttpServerCommunication} instances and injects
 * their {@link javax.inject.Inject @Inject} annotated fields.
 */
public final class HttpServerCommunication$$InjectAdapter extends Binding<HttpServerCommunication>
        implements Provider<HttpServerCommunication>, MembersInjector<HttpServerCommunication> {
    // Injected Field Dependencies
    private Binding<JsonMasterDataUnmarshaler> masterDataUnmarshaler;
    /**
     * One Binding per injected field of HttpServerCommunication. Each stays null until attach
     * assigns it, and each is read on every injectMembers call.
     */
    private Binding<JsonTransactionDataMarshaler> transactionDataMarshaler;
    private Binding<JsonDeviceConfigurationUnmarshaler> deviceConfigurationUnmarshaler;
    private Binding<JsonPosOpeningUnmarshaler> posOpeningUnmarshaler;
    private Binding<JsonPayOnlineResponseUnmarshaler> payOnlineResponseUnmarshaler;
    private Binding<JsonQueryOnlineAccountResponseUnmarshaler> queryOnlineAccountResponseUnmarshaler;
    private Binding<JsonChargeOnlineAccountResponseUnmarshaler> chargeOnlineAccountResponseUnmarshaler;
    private Binding<PortalHttpClient> portalHttpClient;
    private Binding<DeviceConfigurationDao> deviceConfigurationDao;
    private Binding<Gson> gson;

    /**
     * Registers two keys: the class name as the provider key and the "members/" prefixed name as
     * the members-injection key. NOT_SINGLETON makes every get call build a fresh object instead
     * of reusing one.
     */
    public HttpServerCommunication$$InjectAdapter() {
        super("com.lorbedex.oos.pos.comm.HttpServerCommunication", "members/com.lorbedex.oos.pos.comm.HttpServerCommunication", 
                NOT_SINGLETON, HttpServerCommunication.class);
    }

    /**
     * Requests the bindings of all injected fields from the linker.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each lookup uses the dependency's fully qualified class name as its key and names
        // HttpServerCommunication as the class that needs it. The adapter's own class loader is
        // the one used to find that dependency's binding.
        masterDataUnmarshaler = (Binding<JsonMasterDataUnmarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonMasterDataUnmarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        transactionDataMarshaler = (Binding<JsonTransactionDataMarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonTransactionDataMarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        deviceConfigurationUnmarshaler = (Binding<JsonDeviceConfigurationUnmarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonDeviceConfigurationUnmarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        posOpeningUnmarshaler = (Binding<JsonPosOpeningUnmarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonPosOpeningUnmarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        payOnlineResponseUnmarshaler = (Binding<JsonPayOnlineResponseUnmarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonPayOnlineResponseUnmarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        queryOnlineAccountResponseUnmarshaler = (Binding<JsonQueryOnlineAccountResponseUnmarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonQueryOnlineAccountResponseUnmarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        chargeOnlineAccountResponseUnmarshaler = (Binding<JsonChargeOnlineAccountResponseUnmarshaler>) linker.requestBinding("com.lorbedex.oos.pos.comm.JsonChargeOnlineAccountResponseUnmarshaler", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        portalHttpClient = (Binding<PortalHttpClient>) linker.requestBinding("com.lorbedex.oos.pos.comm.PortalHttpClient", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        // This key comes from the persist package, while every other lookup here except Gson uses
        // a type from the comm package.
        deviceConfigurationDao = (Binding<DeviceConfigurationDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
        // Gson is requested by its plain library class name, so whatever module supplies
        // com.google.gson.Gson decides which configured instance arrives.
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", HttpServerCommunication.class, HttpServerCommunication$$InjectAdapter.class.getClassLoader());
    }

    /**
     * Returns a new, fully injected instance.
     */
    @Override
    public HttpServerCommunication get() {
        // A new object per call matches the NOT_SINGLETON flag passed to the constructor.
        HttpServerCommunication result = new HttpServerCommunication();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code @Inject} annotated fields of the given instance.
     */
    @Override
    public void injectMembers(HttpServerCommunication object) {
        // The target fields are package-private, which lets this adapter in the same package
        // assign them directly. Each get call returns whatever its own binding supplies, so
        // scoping is decided per dependency, not here.
        object.masterDataUnmarshaler = this.masterDataUnmarshaler.get();
        object.transactionDataMarshaler = this.transactionDataMarshaler.get();
        object.deviceConfigurationUnmarshaler = this.deviceConfigurationUnmarshaler.get();
        object.posOpeningUnmarshaler = this.posOpeningUnmarshaler.get();
        object.payOnlineResponseUnmarshaler = this.payOnlineResponseUnmarshaler.get();
        object.queryOnlineAccountResponseUnmarshaler = this.queryOnlineAccountResponseUnmarshaler.get();
        object.chargeOnlineAccountResponseUnmarshaler = this.chargeOnlineAccountResponseUnmarshaler.get();
        object.portalHttpClient = this.portalHttpClient.get();
        object.deviceConfigurationDao = this.deviceConfigurationDao.get();
        object.gson = this.gson.get();
    }

    /**
     * Registers the field bindings as members injection dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members-injection set is filled and getBindings stays empty, because
        // construction takes no arguments and every dependency arrives through fields.
        injectMembersBindings.add(masterDataUnmarshaler);
        injectMembersBindings.add(transactionDataMarshaler);
        injectMembersBindings.add(deviceConfigurationUnmarshaler);
        injectMembersBindings.add(posOpeningUnmarshaler);
        injectMembersBindings.add(payOnlineResponseUnmarshaler);
        injectMembersBindings.add(queryOnlineAccountResponseUnmarshaler);
        injectMembersBindings.add(chargeOnlineAccountResponseUnmarshaler);
        injectMembersBindings.add(portalHttpClient);
        injectMembersBindings.add(deviceConfigurationDao);
        injectMembersBindings.add(gson);
    }

}
