/*
 * Supplies ShowProductInfoDialogFragment instances to Dagger's object graph. attach looks up the
 * ConfigManager binding and the PosDialogFragment members binding through the linker, and
 * getDependencies reports both as members-injection dependencies. get and injectMembers then use
 * them to fill a fragment. attach must run before get or injectMembers, because both binding
 * fields start out null.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ShowProductInfoDialogFragment}'s constructor and/or
 * fields.
 */
public final class ShowProductInfoDialogFragment$$InjectAdapter
    extends Binding<ShowProductInfoDialogFragment>
    implements Provider<ShowProductInfoDialogFragment>,
        MembersInjector<ShowProductInfoDialogFragment> {
  private Binding<ConfigManager> configManager;
  private Binding<PosDialogFragment> supertype;

  public ShowProductInfoDialogFragment$$InjectAdapter() {
    // Registers the class name as the key for provision and the members/ key for field injection.
    // The false flag marks the binding as not a singleton, so each get call builds a new fragment.
    super("com.lorbedex.oos.pos.app.sale.ShowProductInfoDialogFragment", "members/com.lorbedex.oos.pos.app.sale.ShowProductInfoDialogFragment", false, ShowProductInfoDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", ShowProductInfoDialogFragment.class, ShowProductInfoDialogFragment$$InjectAdapter.class.getClassLoader());
    supertype = (Binding<PosDialogFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosDialogFragment", ShowProductInfoDialogFragment.class, ShowProductInfoDialogFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(configManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ShowProductInfoDialogFragment get() {
    ShowProductInfoDialogFragment result = new ShowProductInfoDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ShowProductInfoDialogFragment object) {
    object.configManager = configManager.get();
    // Sets this class's own field first, then delegates to the parent's binding so the inherited
    // fields are filled too.
    supertype.injectMembers(object);
  }
}
