/*
 * Injects a TseSendInfoToPortalAsyncTask through Dagger 1. The task has two fields of its own: the
 * TseService and the ServerCommunication used to reach the portal. After setting them, the adapter
 * delegates to the PosAsyncTask members binding for the inherited fields. The Linker hands out all
 * three bindings in attach, injectMembers reads them, and getDependencies lists them, so attach
 * has to come first.
 */
package com.lorbedex.oos.pos.comm.fiscal;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of TseSendInfoToPortalAsyncTask.
 *
 * @see TseSendInfoToPortalAsyncTask
 */
public final class TseSendInfoToPortalAsyncTask$$InjectAdapter extends Binding<TseSendInfoToPortalAsyncTask> 
		implements MembersInjector<TseSendInfoToPortalAsyncTask> {
	
	private Binding tseServiceBinding;
	private Binding serverCommunicationBinding;
    private Binding asyncTaskMembersBinding;

    public TseSendInfoToPortalAsyncTask$$InjectAdapter() {
      // A null provide key with only a members key means the graph never creates this task;
      // callers construct it and ask for injection.
      super(null, "members/com.lorbedex.oos.pos.comm.fiscal.TseSendInfoToPortalAsyncTask",
			NOT_SINGLETON, TseSendInfoToPortalAsyncTask.class);
    }

    @Override
    public void injectMembers(TseSendInfoToPortalAsyncTask object) {
    	object.tseService = (TseService)tseServiceBinding.get();
    	object.serverCommunication = (ServerCommunication)serverCommunicationBinding.get();
        asyncTaskMembersBinding.injectMembers(object);
    }

    @Override
    public void attach(Linker linker) {
    	tseServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService",
  		  TseSendInfoToPortalAsyncTask.class, TseSendInfoToPortalAsyncTask$$InjectAdapter.class.getClassLoader());
    	serverCommunicationBinding = linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication",
   		  TseSendInfoToPortalAsyncTask.class, TseSendInfoToPortalAsyncTask$$InjectAdapter.class.getClassLoader());
        // In Dagger 1 the trailing false and true let the superclass members binding exist without
        // injections of its own and mark it as a library binding.
        asyncTaskMembersBinding = linker.requestBinding(
                "members/com.lorbedex.oos.pos.app.base.PosAsyncTask", TseSendInfoToPortalAsyncTask.class,
                TseSendInfoToPortalAsyncTask$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(tseServiceBinding);
        injectMembersBindings.add(serverCommunicationBinding);
    	injectMembersBindings.add(asyncTaskMembersBinding);
    }
}
