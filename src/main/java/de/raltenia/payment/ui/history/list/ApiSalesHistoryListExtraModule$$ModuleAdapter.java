/*
 * Dagger module adapter for ApiSalesHistoryListExtraModule. It lists the activity members key it
 * can inject, has no static injections or includes, and creates the module through newModule.
 */
package de.raltenia.payment.ui.history.list;

import dagger.internal.ModuleAdapter;

public final class ApiSalesHistoryListExtraModule$$ModuleAdapter extends ModuleAdapter<ApiSalesHistoryListExtraModule> {
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.history.list.ApiSalesHistoryListActivity",  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
  };

  public ApiSalesHistoryListExtraModule$$ModuleAdapter() {
    // The flags in order: no overrides, complete, library, which match the module's annotation.
    super(ApiSalesHistoryListExtraModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public ApiSalesHistoryListExtraModule newModule() {
    return new ApiSalesHistoryListExtraModule();
  }
}
