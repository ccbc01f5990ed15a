/*
 * Behaves like ApiUiController for browser-launched calls, but also adds the web call's order data
 * to each intent it prepares.
 */
package de.raltenia.payment.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.controller.api.WebApiCaller;

public class WebApiUiController extends ApiUiController {

    /**
     * Kept separately because the parent's activity field is private.
     */
    private FragmentActivity mActivity;

    public WebApiUiController(FragmentActivity activity, ApiController apiController,
                              String type) {
        super(activity, apiController, type);
        this.mActivity = activity;
    }

    @Override
    public Intent prepareActivityIntent(Intent intent) {
        Intent activityIntent = mActivity.getIntent();
        Intent newIntent = new Intent(intent);
        newIntent.putExtras(mActivity.getIntent());
        // add the order data of the web api call to the new intent
        Bundle extra = WebApiCaller.generateOrderBundle(activityIntent);
        newIntent.putExtras(extra);
        newIntent.putExtra("extra.app.initiater", getType());
        // pass the result on to the calling app
        newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return newIntent;
    }
}
