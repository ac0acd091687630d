/*
 * Dagger 1 binding for TablePlanLogonDialog. attach asks the Linker for the PosEngine,
 * ConfigManager and PosEngineEventDispatcher bindings plus PosDialogFragment's members binding.
 * getDependencies reports them as member-injection dependencies, and get or injectMembers then
 * copies each bound instance into the dialog's fields. attach has to run first, or every binding
 * is still null.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TablePlanActivity$TablePlanLogonDialog$$InjectAdapter extends Binding<TablePlanActivity.TablePlanLogonDialog> implements Provider<TablePlanActivity.TablePlanLogonDialog>, MembersInjector<TablePlanActivity.TablePlanLogonDialog> {
    private Binding configManagerBinding;
    private Binding eventDispatcherBinding;
    private Binding posDialogFragmentBinding;
    private Binding posEngineBinding;

    public TablePlanActivity$TablePlanLogonDialog$$InjectAdapter() {
        // False marks the binding as not a singleton, so each get() returns a new dialog; the
        // second key identifies member injection alone.
        super("com.lorbedex.oos.pos.app.sale.TablePlanActivity$TablePlanLogonDialog", "members/com.lorbedex.oos.pos.app.sale.TablePlanActivity$TablePlanLogonDialog", false, TablePlanActivity.TablePlanLogonDialog.class);
    }

    @Override
    public void attach(Linker linker) {
        this.posEngineBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", TablePlanActivity.TablePlanLogonDialog.class, TablePlanActivity$TablePlanLogonDialog$$InjectAdapter.class.getClassLoader());
        this.configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", TablePlanActivity.TablePlanLogonDialog.class, TablePlanActivity$TablePlanLogonDialog$$InjectAdapter.class.getClassLoader());
        this.eventDispatcherBinding = linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", TablePlanActivity.TablePlanLogonDialog.class, TablePlanActivity$TablePlanLogonDialog$$InjectAdapter.class.getClassLoader());
        // This binding fills the fields declared in PosDialogFragment, which the three bindings
        // above do not touch.
        this.posDialogFragmentBinding = linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", TablePlanActivity.TablePlanLogonDialog.class, TablePlanActivity$TablePlanLogonDialog$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.posEngineBinding);
        injectMembersBindings.add(this.configManagerBinding);
        injectMembersBindings.add(this.eventDispatcherBinding);
        injectMembersBindings.add(this.posDialogFragmentBinding);
    }

    @Override
    public TablePlanActivity.TablePlanLogonDialog get() {
        TablePlanActivity.TablePlanLogonDialog result = new TablePlanActivity.TablePlanLogonDialog();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TablePlanActivity.TablePlanLogonDialog object) {
        object.posEngine = (PosEngine) this.posEngineBinding.get();
        object.configManager = (ConfigManager) this.configManagerBinding.get();
        object.eventDispatcher = (PosEngineEventDispatcher) this.eventDispatcherBinding.get();
        // Superclass fields are injected last, after the dialog's own three.
        this.posDialogFragmentBinding.injectMembers(object);
    }
}
