/*
 * Provides Dagger 1 member injection for OpenPosTask. attach looks up the PosManager binding and
 * the members binding of the PosAsyncTask supertype through the Linker. injectMembers then sets
 * the posManager field and hands the same object to the supertype binding. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.lorbedex.oos.pos.app.setup;

import com.lorbedex.oos.pos.business.setup.PosManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OpenPosTask$$InjectAdapter extends Binding<OpenPosTask>
        implements
        MembersInjector<OpenPosTask> {
    private Binding posManagerBinding;
    private Binding membersBinding;

    public OpenPosTask$$InjectAdapter() {
        // The null provide key means this binding never creates tasks itself. It only injects
        // members into a task that was built elsewhere, and false marks it unscoped.
        super(null, "members/com.lorbedex.oos.pos.app.setup.OpenPosTask", false,
                OpenPosTask.class);
    }

    @Override
    public void injectMembers(OpenPosTask openPosTask) {
        openPosTask.posManager = (PosManager) posManagerBinding.get();
        membersBinding.injectMembers(openPosTask);
    }

    @Override
    public void attach(Linker linker) {
        posManagerBinding = linker.requestBinding(
                "com.lorbedex.oos.pos.business.setup.PosManager",
                OpenPosTask.class,
                OpenPosTask$$InjectAdapter.class.getClassLoader());
        membersBinding = linker.requestBinding(
                "members/com.lorbedex.oos.pos.app.base.PosAsyncTask",
                OpenPosTask.class,
                OpenPosTask$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set getBindings,
                                Set injectMembersBindings) {
        injectMembersBindings.add(posManagerBinding);
        injectMembersBindings.add(membersBinding);
    }
}
