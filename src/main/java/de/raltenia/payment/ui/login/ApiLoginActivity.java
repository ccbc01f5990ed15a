/*
 * Login screen used for API calls: it adds a LoginFragment built for API mode and passes true as
 * the first argument to the login controller's login calls. A FinishApiCallRequest sets RESULT_OK
 * with the request's intent and closes the screen, while other requests go to LoginActivity. Once
 * paused, the screen finishes on its next resume, and that flag is kept in the saved state.
 */
package de.raltenia.payment.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import de.raltenia.payment.ui.requests.FinishApiCallRequest;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

/**
 * Login view might be displayed in case 3rd party application starts some actvity
 */
public class ApiLoginActivity extends LoginActivity {

    private boolean isFinishRequired = false;

    @Override
    public boolean handleRequest(Request request) {
        boolean handled;
        if (request instanceof FinishApiCallRequest) {
            setResult(RESULT_OK, ((FinishApiCallRequest) request).toIntent());
            finish();
            handled = true;
        } else {
            handled = super.handleRequest(request);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause marks the screen to close, so coming back to it ends the flow instead of
        // showing the login again.
        isFinishRequired = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pause flag after recreation; e.g. a rotation pauses the screen, saves true,
        // and the recreated screen then finishes in onResume.
        isFinishRequired = savedInstanceState.getBoolean("isFinishRequired");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishRequired) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFinishRequired", isFinishRequired);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no second copy is added.
        if (savedInstanceState == null) {
            Fragment fragment = LoginFragment.newInstance(true, loginController.isAutoLoginPossible());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, fragment);
            ft.commit();
        }
    }

    @Override
    protected void doAutoLogin() {
        showLoginProgressDialog();
        getLoginController().doAutoLogin(true);
    }

    @Override
    public void doLogin(String login, String password) {
        showLoginProgressDialog();
        getLoginController().doLogin(true, login, password);
    }
}
