/*
 * Builds MasterDataPersister instances for a Dagger object graph and fills their ten injected
 * fields. attach asks the linker for each binding by key, getDependencies reports them as
 * members-injection dependencies, and get builds a persister and fills its fields through
 * injectMembers. attach must run before get, because the binding fields stay null until then.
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
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MasterDataPersister$$InjectAdapter extends Binding<MasterDataPersister> implements Provider<MasterDataPersister>, MembersInjector<MasterDataPersister> {
  private Binding transactionalExecutor;
  private Binding taxDao;
  private Binding assortmentDao;
  private Binding assortmentProductDao;
  private Binding productPartDao;
  private Binding productDao;
  private Binding pluDao;
  private Binding discountDao;
  private Binding screenMenuDao;
  private Binding screenButtonDao;

  public MasterDataPersister$$InjectAdapter() {
    // false marks the binding as not a singleton, so the graph may hand out a new persister for
    // each request, unlike the cache's adapter.
    super("com.lorbedex.oos.pos.business.config.MasterDataPersister", "members/com.lorbedex.oos.pos.business.config.MasterDataPersister", false, MasterDataPersister.class);
  }

  @Override
  public void attach(Linker linker) {
    // The executor key carries the OpsDatabase qualifier, so it matches only a
    // TransactionalExecutor bound with that annotation. The DAO keys that follow are unqualified
    // type names.
    transactionalExecutor = linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    taxDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TaxDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    assortmentDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.AssortmentDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    assortmentProductDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.AssortmentProductDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    productPartDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ProductPartDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    productDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ProductDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    pluDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.PLUDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    discountDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.DiscountDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    screenMenuDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenMenuDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
    screenButtonDao = linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenButtonDao", MasterDataPersister.class, MasterDataPersister$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings are field dependencies; getBindings stays empty because the constructor
    // takes no arguments.
    injectMembersBindings.add(transactionalExecutor);
    injectMembersBindings.add(taxDao);
    injectMembersBindings.add(assortmentDao);
    injectMembersBindings.add(assortmentProductDao);
    injectMembersBindings.add(productPartDao);
    injectMembersBindings.add(productDao);
    injectMembersBindings.add(pluDao);
    injectMembersBindings.add(discountDao);
    injectMembersBindings.add(screenMenuDao);
    injectMembersBindings.add(screenButtonDao);
  }

  @Override
  public MasterDataPersister get() {
    // The new persister gets its DAOs and executor right away, before it is returned.
    MasterDataPersister result = new MasterDataPersister();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MasterDataPersister object) {
    // Each cast is needed because the binding fields are raw.
    object.transactionalExecutor = (TransactionalExecutor)transactionalExecutor.get();
    object.taxDao = (TaxDao)taxDao.get();
    object.assortmentDao = (AssortmentDao)assortmentDao.get();
    object.assortmentProductDao = (AssortmentProductDao)assortmentProductDao.get();
    object.productPartDao = (ProductPartDao)productPartDao.get();
    object.productDao = (ProductDao)productDao.get();
    object.pluDao = (PLUDao)pluDao.get();
    object.discountDao = (DiscountDao)discountDao.get();
    object.screenMenuDao = (ScreenMenuDao)screenMenuDao.get();
    object.screenButtonDao = (ScreenButtonDao)screenButtonDao.get();
  }
}
