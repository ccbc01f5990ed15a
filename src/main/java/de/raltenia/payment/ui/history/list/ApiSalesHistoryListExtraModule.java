/*
 * Empty Dagger module added onto SalesHistoryListModule that allows ApiSalesHistoryListActivity to
 * be injected.
 */
package de.raltenia.payment.ui.history.list;

import dagger.Module;

@Module(
    library = true,
    addsTo = SalesHistoryListModule.class,
    injects = {
            ApiSalesHistoryListActivity.class
    }
)
public class ApiSalesHistoryListExtraModule {
}
