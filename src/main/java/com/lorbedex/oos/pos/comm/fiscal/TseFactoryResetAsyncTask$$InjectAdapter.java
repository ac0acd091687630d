package com.lorbedex.oos.pos.comm.fiscal;

import com.lorbedex.oos.pos.business.fiscal.TseService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of TseFactoryResetAsyncTask.
 *
 * @see TseFactoryResetAsyncTask
 */
public final class TseFactoryResetAsyncTask$$InjectAdapter extends Binding<TseFactoryResetAsyncTask> 
		implements MembersInjector<TseFactoryResetAsyncTask> {
	
	private Binding tseServiceBinding;
    private Binding asyncTaskMembersBinding;

    public TseFactoryResetAsyncTask$$InjectAdapter() {
      // With a null provide key and only a members key, the graph injects tasks that callers
      // construct but never creates one itself.
      super(null, "members/com.lorbedex.oos.pos.comm.fiscal.TseFactoryResetAsyncTask",
			NOT_SINGLETON, TseFactoryResetAsyncTask.class);
    }

    @Override
    public void injectMembers(TseFactoryResetAsyncTask object) {
    	object.tseService = (TseService)tseServiceBinding.get();
        asyncTaskMembersBinding.injectMembers(object);
    }

    @Override
    public void attach(Linker linker) {
    	tseServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService",
  		  TseFactoryResetAsyncTask.class, TseFactoryResetAsyncTask$$InjectAdapter.class.getClassLoader());
        asyncTaskMembersBinding = linker.requestBinding(
                "members/com.lorbedex.oos.pos.app.base.PosAsyncTask", TseFactoryResetAsyncTask.class,
                TseFactoryResetAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(tseServiceBinding);
    	injectMembersBindings.add(asyncTaskMembersBinding);
    }
}
