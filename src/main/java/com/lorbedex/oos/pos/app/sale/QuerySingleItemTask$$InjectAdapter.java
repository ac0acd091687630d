/*
 * Injects CustomFunctionService into a QuerySingleItemTask that already exists, and then lets the
 * PosAsyncTask members binding fill the inherited fields. attach resolves both bindings through
 * the linker, and getDependencies hands them over for graph validation. injectMembers depends on
 * attach having run, because the binding fields are null before it does.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.business.engine.CustomFunctionService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link QuerySingleItemTask}.
 */
public final class QuerySingleItemTask$$InjectAdapter extends Binding<QuerySingleItemTask> implements MembersInjector<QuerySingleItemTask> {
  private Binding<CustomFunctionService> customFunctionService;
  private Binding<Object> supertype;

  public QuerySingleItemTask$$InjectAdapter() {
    // No provide key is given, so this binding injects members only.
    super(null, "members/com.lorbedex.oos.pos.app.sale.QuerySingleItemTask", NOT_SINGLETON, QuerySingleItemTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    customFunctionService = (Binding<CustomFunctionService>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.CustomFunctionService", QuerySingleItemTask.class, getClass().getClassLoader());
    // This requests the superclass's members binding, so fields declared on PosAsyncTask are
    // injected too.
    supertype = (Binding<Object>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosAsyncTask", QuerySingleItemTask.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(customFunctionService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(QuerySingleItemTask object) {
    object.customFunctionService = customFunctionService.get();
    // The superclass injection runs after this class's field is assigned.
    supertype.injectMembers(object);
  }

}
