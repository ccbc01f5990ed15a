/*
 * Sales history detail screen opened by an external API request: it reads request values from
 * intent extras, builds its own object graph on top of the application graph and reports a
 * cancelled result on back press. The extras are parsed into an ApiSalesHistoryDetailInfo anew
 * each time they are needed. inject(Object) relies on mActivityGraph, so buildGraphAndInjectSelf
 * has to run before it. A progress fragment fills the fragment container until other content
 * replaces it.
 */
package de.raltenia.payment.ui.history;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import dagger.ObjectGraph;

import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.ui.general.ProgressFragment;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

public class ApiSalesHistoryDetailActivity extends SalesHistoryDetailActivity {

    @Inject
    TransactionDataHolder mDataHolder;

    @Inject
    ApiController mApiController;

    private ObjectGraph mActivityGraph;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // With the up arrow hidden, leaving by back press goes through onBackPressed, which
        // returns the cancelled result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        showProgressFragment();
    }

    @Override
    protected SalesHistoryDetailView buildDetailsView() {
        ApiSalesHistoryDetailInfo info = getInfoFromActivityIntent();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Resources resources = getResources();

        DefaultSalesHistoryDetailView delegateView =
                new DefaultSalesHistoryDetailView(getFragmentContainerId(), getResources(),
                        fragmentManager);

        // The API view wraps the default view as a delegate and takes the injected controller and
        // data holder, so it should be built after buildGraphAndInjectSelf has filled them.
        return new ApiSalesHistoryDetailView(
                delegateView, mApiController, mDataHolder, fragmentManager,
                resources, info);
    }

    @Override
    protected void buildGraphAndInjectSelf() {
        ApiSalesHistoryDetailInfo info = getInfoFromActivityIntent();
        String externalId = info.externalId();
        FragmentManager fragmentManager = getSupportFragmentManager();

        SalesHistoryDetailModule shModule = new SalesHistoryDetailModule(externalId, fragmentManager, this);
        int fragmentContainerId = getFragmentContainerId();
        ApiSalesHistoryDetailExtraModule apiShModule = new ApiSalesHistoryDetailExtraModule(info, fragmentManager, fragmentContainerId, this);
        // Each plus returns a new graph that adds the module, so the activity graph extends the
        // application graph without changing it.
        mActivityGraph = getApplicationGraph().plus(shModule).plus(apiShModule);
        mActivityGraph.inject(this);
    }

    @Override
    public void inject(Object object) {
        // Lets other objects be injected from the activity graph; calling this before
        // buildGraphAndInjectSelf would hit a null graph.
        mActivityGraph.inject(object);
    }

    @Override
    public void onBackPressed() {
        // The controller is reset before the result intent is built.
        mApiController.resetState();

        Intent resultIntent = mApiController.buildResultIntent(ApiTransactionDetailsCompletedStatus.CANCELLED);

        // A VIEW intent is launched as a new activity; any other intent goes back to the caller
        // with RESULT_OK, the cancelled status travelling inside the intent.
        if (Intent.ACTION_VIEW.equals(resultIntent.getAction())) {
            startActivity(resultIntent);
        } else {
            setResult(RESULT_OK, resultIntent);
        }

        // The default back handling runs last, after the result has been set or the intent
        // started.
        super.onBackPressed();
    }

    private void showProgressFragment() {
        ProgressFragment progressFragment = new ProgressFragment();
        String title = getString(R.string.general_progress);
        progressFragment.update(title);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container held before.
        ft.replace(getFragmentContainerId(), progressFragment);
        ft.commit();
    }

    private ApiSalesHistoryDetailInfo getInfoFromActivityIntent() {
        final Bundle extras = getIntent().getExtras();

        // The intent must carry extras; an absent "api_refund_only" reads as false and absent
        // strings read as null.
        return ApiSalesHistoryDetailInfo.create(
                extras.getString("api_external_id"),
                extras.getBoolean("api_refund_only"),
                extras.getString("api_user_email"));
    }
}
