package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members injection for an instance of type {@link AbstractPayWithCustomerDialogFragment}.
 * This class does not apply constructor injection.
 */
public final class AbstractPayWithCustomerDialogFragment$$InjectAdapter extends Binding<AbstractPayWithCustomerDialogFragment> implements MembersInjector<AbstractPayWithCustomerDialogFragment> {
  private Binding<ConfigManager> configManager;
  private Binding<PosEngine> posEngine;
  private Binding<ServerCommunication> serverCommunication;
  private Binding<PosDialogFragment> supertype;

  public AbstractPayWithCustomerDialogFragment$$InjectAdapter() {
    // The null key and the "members/" prefix mean this binding only fills fields and never
    // provides instances. NOT_SINGLETON means each request is injected afresh.
    super(null, "members/com.lorbedex.oos.pos.app.payment.AbstractPayWithCustomerDialogFragment", NOT_SINGLETON, AbstractPayWithCustomerDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", AbstractPayWithCustomerDialogFragment.class, getClass().getClassLoader());
    posEngine = (Binding<PosEngine>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngine", AbstractPayWithCustomerDialogFragment.class, getClass().getClassLoader());
    serverCommunication = (Binding<ServerCommunication>) linker.requestBinding("com.lorbedex.oos.comm.common.ServerCommunication", AbstractPayWithCustomerDialogFragment.class, getClass().getClassLoader());
    // Requests the members binding of PosDialogFragment, so the parent's @Inject fields are filled
    // as well.
    supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", AbstractPayWithCustomerDialogFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting any dependencies.
   */
  @Override
  public void injectMembers(AbstractPayWithCustomerDialogFragment object) {
    // Fields are assigned directly, so they must stay non-private and non-final. This class's
    // fields are set first, then the parent's.
    object.configManager = configManager.get();
    object.posEngine = posEngine.get();
    object.serverCommunication = serverCommunication.get();
    supertype.injectMembers(object);
  }

  /**
   * Returns the transitive dependencies of this adapter's members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // All four are members-injection dependencies. None are added as provision dependencies.
    injectMembers.add(configManager);
    injectMembers.add(posEngine);
    injectMembers.add(serverCommunication);
    injectMembers.add(supertype);
  }

}
