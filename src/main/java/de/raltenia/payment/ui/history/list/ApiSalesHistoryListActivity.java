/*
 * Variant of the sales history list that is started for an external API caller. It turns off the
 * navigation drawer and adds ApiSalesHistoryListExtraModule so that mApiController can be
 * injected.
 */
package de.raltenia.payment.ui.history.list;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.collect.Lists;

import de.raltenia.payment.logic.controller.ApiController;

import java.util.List;

import javax.inject.Inject;

public class ApiSalesHistoryListActivity extends SalesHistoryListActivity {

  @Inject ApiController mApiController;

  @Override
  protected void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    setNavDrawerEnabled(false, null);
  }

  /**
   * resetState runs before the result intent is built. A VIEW intent is launched as a new
   * activity; any other intent is set as the OK result. Either way this comes before
   * super.onBackPressed, because the result has to be set before the activity finishes.
   */
  @Override
  public void onBackPressed() {
    mApiController.resetState();
    Intent resultIntent = mApiController.buildHistoryFinishIntent();
    if(Intent.ACTION_VIEW.equals(resultIntent.getAction())) {
      startActivity(resultIntent);
    } else {
      setResult(RESULT_OK, resultIntent);
    }
    super.onBackPressed();
  }

  /**
   * ApiSalesHistoryListExtraModule extends SalesHistoryListModule, so both modules have to be in
   * this list.
   */
  @Override
  protected List<Object> getModules() {
    return Lists.<Object>newArrayList(
            new SalesHistoryListModule(this),
            new ApiSalesHistoryListExtraModule()
    );
  }

}
