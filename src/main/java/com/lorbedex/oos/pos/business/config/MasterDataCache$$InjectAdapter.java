/*
 * Builds MasterDataCache instances for a Dagger object graph and fills their nine DAO fields. The
 * linker first calls attach, which asks for one binding per DAO type by its key string.
 * getDependencies then reports those bindings so the graph can check and link them. After that,
 * get or injectMembers can read each binding's value into the matching package-private field.
 * attach must come before get or injectMembers, because until then every binding field is null.
 */
package com.lorbedex.oos.pos.business.config;

import com.lorbedex.oos.pos.persist.common.AssortmentDao;
import com.lorbedex.oos.pos.persist.common.AssortmentProductDao;
import com.lorbedex.oos.pos.persist.common.DiscountDao;
import com.lorbedex.oos.pos.persist.common.PLUDao;
import com.lorbedex.oos.pos.persist.common.ProductDao;
import com.lorbedex.oos.pos.persist.common.ProductPartDao;
import com.lorbedex.oos.pos.persist.common.ScreenButtonDao;
import com.lorbedex.oos.pos.persist.common.ScreenMenuDao;
import com.lorbedex.oos.pos.persist.common.TaxDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MasterDataCache$$InjectAdapter extends Binding<MasterDataCache> implements Provider<MasterDataCache>, MembersInjector<MasterDataCache> {
  /**
   * Kept as raw Binding, so injectMembers must cast each value to its DAO type.
   */
  private Binding screenMenuDao;
  private Binding screenButtonDao;
  private Binding pluDao;
  private Binding productDao;
  private Binding productPartDao;
  private Binding taxDao;
  private Binding discountDao;
  private Binding assortmentDao;
  private Binding assortmentProductDao;

  public MasterDataCache$$InjectAdapter() {
    // The arguments are the provide key (the plain class name) and the members key (the same name
    // with a "members/" prefix). true marks the binding as a singleton, which matches @Singleton
    // on MasterDataCache. The last argument is the class the binding serves.
    super("com.lorbedex.oos.pos.business.config.MasterDataCache", "members/com.lorbedex.oos.pos.business.config.MasterDataCache", true, MasterDataCache.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified type name with no qualifier, so it matches the unqualified
    // binding of that DAO. MasterDataCache is given as the requester, and the adapter's class
    // loader is used to resolve the key.
    screenMenuDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenMenuDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    screenButtonDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenButtonDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    pluDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.PLUDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    productDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ProductDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    productPartDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ProductPartDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    taxDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TaxDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    discountDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.DiscountDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    assortmentDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.AssortmentDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
    assortmentProductDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.AssortmentProductDao", MasterDataCache.class, MasterDataCache$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into injectMembersBindings and none into getBindings, because the cache
    // takes nothing through its constructor, only through fields.
    injectMembersBindings.add(screenMenuDao);
    injectMembersBindings.add(screenButtonDao);
    injectMembersBindings.add(pluDao);
    injectMembersBindings.add(productDao);
    injectMembersBindings.add(productPartDao);
    injectMembersBindings.add(taxDao);
    injectMembersBindings.add(discountDao);
    injectMembersBindings.add(assortmentDao);
    injectMembersBindings.add(assortmentProductDao);
  }

  @Override
  public MasterDataCache get() {
    // Uses the no-argument constructor and then fills the fields, so the cache never holds null
    // DAOs once get returns.
    MasterDataCache result = new MasterDataCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MasterDataCache object) {
    // Each get returns whatever instance the graph bound for that DAO key.
    object.screenMenuDao = (ScreenMenuDao)screenMenuDao.get();
    object.screenButtonDao = (ScreenButtonDao)screenButtonDao.get();
    object.pluDao = (PLUDao)pluDao.get();
    object.productDao = (ProductDao)productDao.get();
    object.productPartDao = (ProductPartDao)productPartDao.get();
    object.taxDao = (TaxDao)taxDao.get();
    object.discountDao = (DiscountDao)discountDao.get();
    object.assortmentDao = (AssortmentDao)assortmentDao.get();
    object.assortmentProductDao = (AssortmentProductDao)assortmentProductDao.get();
  }
}
