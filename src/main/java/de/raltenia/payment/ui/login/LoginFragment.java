/*
 * Shows the sign-in form, checks the email and password locally and hands valid credentials to the
 * hosting activity through LoginActivityListener. The activity this fragment attaches to must
 * implement that interface. onAttach stores the listener and hides the action bar, and onResume
 * hides the bar again each time the fragment returns. onCreateView wires the fields: the email
 * starts with the login name saved in preferences, and both the sign-in button and the keyboard's
 * Done action run signIn. Once an email error is shown, it is re-checked on every edit until the
 * entry passes, and the password text is wiped on pause and whenever the password field gains
 * focus.
 */
package de.raltenia.payment.ui.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.raltenia.payment.DebugUtil;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.ui.util.AfterTextChangedTextWatcher;
import de.raltenia.payment.ui.validation.InvalidInputException;
import de.raltenia.payment.ui.validation.string.EmailStringValidator;
import de.raltenia.payment.ui.validation.string.PasswordStringValidator;
import de.talnetec.androidphone.R;

public class LoginFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView; a missing key reads as
     * false.
     */
    private static final String EXTRA_LOGIN_ONLY = "extra_login_only";
    private static final String EXTRA_AUTO_LOGIN = "extra_auto_login";

    private TextInputLayout emailLayout;
    private EditText email;

    private TextInputLayout passwordLayout;
    private EditText password;

    private LoginActivityListener loginActivityListener;

    /**
     * Set to true when an email check starts and back to false only when one passes; while it is
     * true, each edit of the email re-runs validateEmail so the error follows the text.
     */
    private boolean isEmailErrorDisplayed = false;

    /**
     * Factory that stores both flags in the argument bundle, which the fragment keeps when it is
     * recreated, instead of passing them through a constructor.
     */
    public static LoginFragment newInstance(boolean isLoginOnly, boolean isAutoLogin) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_LOGIN_ONLY, isLoginOnly);
        arguments.putBoolean(EXTRA_AUTO_LOGIN, isAutoLogin);
        loginFragment.setArguments(arguments);
        return loginFragment;
    }

    @Override
    @SuppressWarnings("CallToSuperClass")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            loginActivityListener = (LoginActivityListener) activity;
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (ClassCastException ex) {
            new RuntimeException("Activity must implement LoginActivityListener interface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebRegistrationFragment shows the action bar, so it is hidden again each time this
        // fragment resumes rather than only on attach.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.login_fragment, container, false);

        emailLayout = (TextInputLayout) view.findViewById(R.id.email_textinput);
        emailLayout.setErrorEnabled(true);
        email = (EditText) view.findViewById(R.id.email_edittext);
        // No error appears during the first typing; the watcher only re-validates after
        // validateEmail has failed once, and the exception is dropped because the error text is
        // already set on the layout.
        email.addTextChangedListener(new AfterTextChangedTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (isEmailErrorDisplayed) {
                    try {
                        validateEmail();
                    } catch (InvalidInputException ignored) {
                    }
                }
            }

        });

        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_textinput);
        passwordLayout.setErrorEnabled(true);
        password = (EditText) view.findViewById(R.id.password_edittext);

        // Prefills the last saved login name; with none saved the field stays empty.
        String userName = PreferencesHelper.getUserLoginNameFromPrefs(getActivity());
        if (userName != null) {
            email.setText(userName);
        }

        // Focus changes on the password field also validate the email, so moving from email to
        // password shows an email error at once.
        password.setOnFocusChangeListener(mPassFocusChangedListener);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent ev) {
                // Done on the keyboard signs in; returning false lets the default editor handling
                // run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                }

                //pass event to next listener
                return false;
            }

        });

        view.findViewById(R.id.sign_in_button).setOnClickListener(new SignInAction());
        view.findViewById(R.id.sign_up_button).setOnClickListener(new SignUpAction());

        // In login-only mode the sign-up button is removed from the layout (GONE); otherwise it is
        // shown.
        final boolean isLoginOnly = getArguments().getBoolean(EXTRA_LOGIN_ONLY, false);
        getArguments().getBoolean(EXTRA_AUTO_LOGIN, false);
        final View signupButtonContainer = view.findViewById(R.id.sign_up_button);
        signupButtonContainer.setVisibility(isLoginOnly ? View.GONE : View.VISIBLE);

        if (DebugUtil.isDebugMode(getActivity()) && !"release".equals("beta")) {
            // In debug mode, tapping the logo cycles through test accounts and fills both fields.
            view.findViewById(R.id.talnetec_logo).setOnClickListener(new View.OnClickListener() {
                private int accountIndex = -1;
                private final String[] testAccounts = {
                        "qa.tester1@mail.example",
                        "qa.tester2@mail.example",
                        "qa.tester3@mail.example",
                        "qa.tester4@mail.example",
                        "qa.tester5@mail.example",
                        "qa.tester6@mail.example"};
                private final String[] passAccounts = {
                        "TEST_PASSWORD_1",
                        "TEST_PASSWORD_2",
                        "TEST_PASSWORD_2",
                        "TEST_PASSWORD_1",
                        "TEST_PASSWORD_2",
                        "TEST_PASSWORD_2"};

                @Override
                public void onClick(View v) {
                    // accountIndex starts at -1, so the first tap selects index 0; with six
                    // entries the seventh tap wraps from 5 back to 0. Both arrays are read with
                    // the same index and must stay the same length.
                    accountIndex = ++accountIndex % testAccounts.length;
                    email.setText(testAccounts[accountIndex]);
                    password.setText(passAccounts[accountIndex]);
                }
            });
            // One click is fired right away so the fields start filled with the first test
            // account.
            view.findViewById(R.id.talnetec_logo).performClick();
        }

        colorStatusBar();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The password is not kept across a pause; the user has to type it again.
        password.setText(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void colorStatusBar() {
        // The status bar color can only be set from Lollipop on; earlier versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.talnetec_status_bar_grey));
        }
    }

    /**
     * Reads the current text, then either sets the validator's error and throws, or clears the
     * error; the flag is set before the check so a failure leaves it true.
     */
    private void validateEmail() throws InvalidInputException {
        final String entry = email.getText().toString();
        isEmailErrorDisplayed = true;
        final EmailStringValidator emailValidator = new EmailStringValidator(getResources(), entry);
        if (!emailValidator.isValid()) {
            emailLayout.setError(emailValidator.getErrorString());
            throw new InvalidInputException();
        } else {
            isEmailErrorDisplayed = false;
            emailLayout.setError(null);
        }
    }

    /**
     * Same pattern as validateEmail but without the displayed-error flag, so a password error is
     * refreshed only on the next sign-in. A null Editable reaches the validator as null.
     */
    private void validatePassword() throws InvalidInputException {
        String entry = null;
        if (password.getText() != null) {
            entry = password.getText().toString();
        }
        final PasswordStringValidator passwordValidator = new PasswordStringValidator(getResources(), entry);
        if (!passwordValidator.isValid()) {
            passwordLayout.setError(passwordValidator.getErrorString());
            throw new InvalidInputException();
        } else {
            passwordLayout.setError(null);
        }
    }

    private View.OnFocusChangeListener mPassFocusChangedListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Gaining focus wipes any earlier text; losing focus leaves it. In both cases the
                // email is then checked.
                password.setText(""); //clear entered password on focus
            }
            try {
                validateEmail();
            } catch (InvalidInputException ignored) {
            }
        }

    };

    private final class SignInAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            signIn();
        }
    }

    private final class SignUpAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loginActivityListener.showWebForm();
        }
    }

    /**
     * The email is validated first; if it fails, the password is not checked and keeps its old
     * error state. Only when both pass are the raw field texts handed to doLogin.
     */
    private void signIn() {

        try {
            validateEmail();
            validatePassword();
        } catch (InvalidInputException ex) {
            return;
        }

        final String enteredMail = email.getText().toString();
        final String enteredPassword = password.getText().toString();

        loginActivityListener.doLogin(enteredMail, enteredPassword);
    }
}
