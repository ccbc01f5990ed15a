/*
 * Picks the LocalUiController for an activity from its launching intent, sharing one ApiController
 * with every API-type controller it builds. A known extra.app.initiater value takes precedence;
 * otherwise the intent action decides between API, web API and basic use.
 */
package de.raltenia.payment.ui.controller;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import de.raltenia.payment.logic.controller.ApiController;

import java.util.Set;

/**
 * Factory pattern to decide which controller should be used based on various states
 */
public class LocalUiControllerFactory {

    private ApiController mApiController;

    public LocalUiControllerFactory(ApiController apiController) {
        this.mApiController = apiController;
    }

    public LocalUiController createLocalUiController(FragmentActivity activity) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();

        LocalUiController localUiController = getLocalUiControllerFromExtra(activity, intent);
        // An unknown or absent type falls through to action matching; e.g. action
        // payment.ACTION_REFUND with extra "app" still gives BasicUiController, because the extra
        // is checked first.
        if (localUiController == null) {
            // we have to determine by default ui controller
            if ("payment.ACTION_PAYMENT_REQUEST".equals(action)
                    || "payment.ACTION_REFUND".equals(action)
                    || "payment.ACTION_SALES_HISTORY".equals(action)) {
                localUiController = new ApiUiController(activity, mApiController, "api");
            } else if (Intent.ACTION_VIEW.equals(action) && categories != null &&
                    categories.contains(Intent.CATEGORY_BROWSABLE)) {
                // A VIEW intent counts as web API only with the BROWSABLE category; getCategories
                // can return null, hence the check.
                localUiController = new WebApiUiController(activity, mApiController, "web_api");
            } else {
                // it's a basic app use case
                localUiController = new BasicUiController(activity, "app");
            }
        }

        return localUiController;
    }

    private LocalUiController getLocalUiControllerFromExtra(FragmentActivity activity, Intent intent) {
        // Each comparison puts the constant first, so a missing extra simply ends in null.
        String type = intent.getStringExtra("extra.app.initiater");
        if ("api".equals(type)) {
            return new ApiUiController(activity, mApiController, "api");
        } else if ("web_api".equals(type)) {
            return new WebApiUiController(activity, mApiController, "web_api");
        } else if ("app".equals(type)) {
            return new BasicUiController(activity, "app");
        }

        return null;
    }
}
