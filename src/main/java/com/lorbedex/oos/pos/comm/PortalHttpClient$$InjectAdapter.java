/*
 * Supplies PortalHttpClient instances to a Dagger object graph. attach looks up two bindings. get
 * then builds the client through its constructor with the Portal-qualified HostConfiguration, and
 * injectMembers fills the credentialsDao field afterwards. attach must run before get or
 * injectMembers, because both read the binding fields it sets. getDependencies reports the
 * constructor binding and the field binding in separate sets.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PortalHttpClient}
 */
public final class PortalHttpClient$$InjectAdapter extends Binding<PortalHttpClient> implements Provider<PortalHttpClient>, MembersInjector<PortalHttpClient> {
    private Binding hostConfigurationBinding;
    private Binding credentialsDaoBinding;

    public PortalHttpClient$$InjectAdapter() {
        // The third argument flags the binding as a singleton, matching the @Singleton annotation
        // on PortalHttpClient.
        super("com.lorbedex.oos.pos.comm.PortalHttpClient", "members/com.lorbedex.oos.pos.comm.PortalHttpClient", true, PortalHttpClient.class);
    }

    @Override
    public PortalHttpClient get() {
        PortalHttpClient result = new PortalHttpClient((HostConfiguration) hostConfigurationBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void attach(Linker linker) {
        // The key carries the @Portal qualifier, so only a HostConfiguration bound under that
        // qualifier can satisfy the constructor.
        hostConfigurationBinding = linker.requestBinding("@com.lorbedex.oos.pos.business.config.Portal()/com.lorbedex.oos.pos.entity.config.HostConfiguration", PortalHttpClient.class, getClass().getClassLoader());
        credentialsDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.CredentialsDao", PortalHttpClient.class, getClass().getClassLoader());
    }

    @Override
    public void injectMembers(PortalHttpClient object) {
        object.credentialsDao = (CredentialsDao) credentialsDaoBinding.get();
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(hostConfigurationBinding);
        injectMembersBindings.add(credentialsDaoBinding);
    }
}
