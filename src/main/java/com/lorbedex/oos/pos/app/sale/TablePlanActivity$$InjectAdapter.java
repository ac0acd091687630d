/*
 * Dagger 1 binding that builds and fills a TablePlanActivity. attach resolves the four service
 * bindings and the superclass members binding through the Linker. getDependencies reports all of
 * them as member-injection dependencies. get or injectMembers then copies each bound instance into
 * the activity's fields. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;
import com.lorbedex.oos.pos.app.service.WaiterLockService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TablePlanActivity$$InjectAdapter extends Binding<TablePlanActivity> implements Provider<TablePlanActivity>, MembersInjector<TablePlanActivity> {
    private Binding bessaConnectionBinding;
    private Binding waiterLockBinding;
    private Binding eventDispatcherBinding;
    private Binding serverCommunicationBinding;
    private Binding posActivityBinding;

    public TablePlanActivity$$InjectAdapter() {
        // The two keys are the provide key and the members key, and false marks the binding as not
        // a singleton, so each get() call builds a new activity.
        super("com.lorbedex.oos.pos.app.sale.TablePlanActivity", "members/com.lorbedex.oos.pos.app.sale.TablePlanActivity", false, TablePlanActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        this.eventDispatcherBinding = linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", TablePlanActivity.class, TablePlanActivity$$InjectAdapter.class.getClassLoader());
        this.waiterLockBinding = linker.requestBinding("com.lorbedex.oos.pos.app.service.WaiterLockService", TablePlanActivity.class, TablePlanActivity$$InjectAdapter.class.getClassLoader());
        this.bessaConnectionBinding = linker.requestBinding("com.lorbedex.oos.pos.app.service.BessaConnectionService", TablePlanActivity.class, TablePlanActivity$$InjectAdapter.class.getClassLoader());
        this.serverCommunicationBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", TablePlanActivity.class, TablePlanActivity$$InjectAdapter.class.getClassLoader());
        // The members/ key names PosActivity's own member injection, so the fields declared in the
        // superclass are filled by that binding rather than by the four lines above.
        this.posActivityBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosActivity", TablePlanActivity.class, TablePlanActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.eventDispatcherBinding);
        injectMembersBindings.add(this.waiterLockBinding);
        injectMembersBindings.add(this.bessaConnectionBinding);
        injectMembersBindings.add(this.serverCommunicationBinding);
        injectMembersBindings.add(this.posActivityBinding);
    }

    @Override
    public TablePlanActivity get() {
        TablePlanActivity result = new TablePlanActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TablePlanActivity object) {
        object.eventDispatcher = (PosEngineEventDispatcher) this.eventDispatcherBinding.get();
        object.waiterLockService = (WaiterLockService) this.waiterLockBinding.get();
        object.bessaConnectionService = (BessaConnectionService) this.bessaConnectionBinding.get();
        object.serverCommunication = (ServerCommunication) this.serverCommunicationBinding.get();
        // Runs last, so PosActivity's injected fields are set after this class's four fields.
        this.posActivityBinding.injectMembers(object);
    }
}
