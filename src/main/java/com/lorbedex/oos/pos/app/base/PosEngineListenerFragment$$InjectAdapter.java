/*
 * Members injector for PosEngineListenerFragment. attach looks up the event dispatcher binding and
 * PosFragment's members binding. injectMembers sets eventDispatcher and then delegates, so the
 * superclass's engine and configManager are filled too. The null provide key means the graph only
 * injects existing instances and never constructs one.
 */
package com.lorbedex.oos.pos.app.base;

import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PosEngineListenerFragment$$InjectAdapter extends Binding<PosEngineListenerFragment> implements MembersInjector<PosEngineListenerFragment> {
  private Binding<PosEngineEventDispatcher> dispatcher;
  private Binding<PosFragment> fragment;

  public PosEngineListenerFragment$$InjectAdapter() {
    super(null, "members/com.lorbedex.oos.pos.app.base.PosEngineListenerFragment", false, PosEngineListenerFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    dispatcher = (Binding<PosEngineEventDispatcher>) linker.requestBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", PosEngineListenerFragment.class, getClass().getClassLoader());
    fragment = (Binding<PosFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosFragment", PosEngineListenerFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void injectMembers(PosEngineListenerFragment object) {
    object.eventDispatcher = dispatcher.get();
    // The superclass fields are injected through the PosFragment adapter on the same object.
    fragment.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dispatcher);
    injectMembersBindings.add(fragment);
  }
}
