/*
 * Dagger binding for ApiSalesHistoryListActivity. attach resolves the ApiController binding and
 * the members binding of SalesHistoryListActivity, and getDependencies reports both as
 * member-injection dependencies. get creates the activity and injects it, and injectMembers sets
 * mApiController and then hands the object to the supertype binding so that the parent class's
 * fields are filled too.
 */
package de.raltenia.payment.ui.history.list;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.ApiController;

import java.util.Set;

import javax.inject.Provider;

public final class ApiSalesHistoryListActivity$$InjectAdapter extends Binding<ApiSalesHistoryListActivity>
    implements MembersInjector<ApiSalesHistoryListActivity>, Provider<ApiSalesHistoryListActivity> {
  private Binding<ApiController> mApiController;
  private Binding<SalesHistoryListActivity> mSupertypeBinding;

  public ApiSalesHistoryListActivity$$InjectAdapter() {
    // The keys are the provide key and the members key, and the binding is not a singleton.
    super("de.raltenia.payment.ui.history.list.ApiSalesHistoryListActivity", "members/de.raltenia.payment.ui.history.list.ApiSalesHistoryListActivity", false, ApiSalesHistoryListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mApiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController", ApiSalesHistoryListActivity.class, getClass().getClassLoader());
    // The keys resolved here must match the string form that the other bindings register under, or
    // linking fails.
    mSupertypeBinding = (Binding<SalesHistoryListActivity>) linker.requestBinding("members/de.raltenia.payment.ui.history.list.SalesHistoryListActivity", ApiSalesHistoryListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mApiController);
    injectMembersBindings.add(mSupertypeBinding);
  }

  @Override
  public ApiSalesHistoryListActivity get() {
    ApiSalesHistoryListActivity result = new ApiSalesHistoryListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApiSalesHistoryListActivity object) {
    object.mApiController = mApiController.get();
    // The subclass field is set first; the superclass fields are then filled through the supertype
    // binding.
    mSupertypeBinding.injectMembers(object);
  }

}
