/*
 * Shows the form that activates an account named by a backend token: names, email, birth date,
 * password with confirmation, an agreement checkbox and an optional picture, prefilled from an
 * AccountData passed in the arguments. Field listeners run validators when a field loses focus and
 * on every edit; the edit path enables the done button and clears errors that no longer apply.
 * processDone repeats every check, shows a progress dialog and submits an AccountActivationData
 * through AccountActivationController on an IO thread. ActivationSubscriber receives the result
 * and routes its UI work through UiActionBuffer, which queues that work between onPause and
 * onResume. The host activity must be an AppCompatActivity implementing LoginActivityListener,
 * AccountActivationSuccessListener and InjectCapable.
 */
package de.raltenia.payment.ui.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.DateHelper;
import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.ImageProcessingHelper;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.AccountActivationController;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.data.AccountActivationData;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionBuffer;
import de.raltenia.payment.ui.util.AfterTextChangedTextWatcher;
import de.raltenia.payment.ui.util.CircleTransform;
import de.raltenia.payment.ui.validation.BirthDateValidator;
import de.raltenia.payment.ui.validation.Validator;
import de.raltenia.payment.ui.validation.string.NameStringValidator;
import de.raltenia.payment.ui.validation.string.PasswordStringValidator;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class AccountActivationFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView and processDone.
     */
    public static final String ARG_TOKEN = "backend_api_token";
    public static final String ARG_PASSWORD = "password";
    public static final String ARG_INITIAL_ACCOUNT = "initial_account";

    /**
     * Stays null until the birthday picker sets it, and validateBirthdate hands it to
     * BirthDateValidator as it is.
     */
    private Calendar mBirthDateCalendar;

    private AppCompatEditText mFirstNameField;
    private TextInputLayout mFirstNameInputLayout;
    private AppCompatEditText mLastNameField;
    private TextInputLayout mLastNameInputLayout;
    private AppCompatEditText mEmailField;
    private AppCompatEditText mBirthDateField;
    private TextInputLayout mBirthDateInputLayout;
    private AppCompatEditText mPasswordField;
    private TextInputLayout mPassInputLayout;
    private AppCompatEditText mPasswordConfirmField;
    private TextInputLayout mPassConfirmInputLayout;
    private Button mDoneButton;
    private ImageView mImageView;
    private CheckBox mAgreementCheck;
    private DatePickerDialog mDateDialog;
    private TextWatcher mTextWatcher;


    @Inject
    Resources mResources;
    @Inject
    AccountActivationController mActivationController;
    @Inject
    LogoutController mLogoutController;
    @Inject
    EventTracker mEventTracker;


    /**
     * Raw bytes of a newly picked picture, set by setAccountImage. When it is null, no image goes
     * into the activation request. The retained instance keeps it across view rebuilds, so
     * fillViews can show it again.
     */
    private byte[] mAccountImage;
    private AccountData mInitialAccount;

    /**
     * Starts as an empty subscription so onDestroy can unsubscribe even if nothing was ever
     * submitted. processDone replaces it with each request.
     */
    private Subscription mActivationSubscription = Subscriptions.empty();
    private LoginActivityListener mLoginActivityListener;
    private AccountActivationSuccessListener mActivationSuccessListener;

    /**
     * Holds result actions that arrive while the fragment is paused. See handleUiAction.
     */
    private UiActionBuffer<AccountActivationFragment> mUiActionBuffer = UiActionBuffer.newFragmentBuffer();

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; all inputs
     * travel in the arguments bundle set by newInstance.
     */
    public AccountActivationFragment() {
    }

    public static AccountActivationFragment newInstance(String token, String password, AccountData initialAccount) {

        AccountActivationFragment fragment = new AccountActivationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_PASSWORD, password);
        args.putParcelable(ARG_INITIAL_ACCOUNT, initialAccount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Both listener casts run here, so an unsuitable host fails as soon as it attaches rather
        // than when the first result arrives.
        super.onAttach(activity);

        try {
            mLoginActivityListener = (LoginActivityListener) activity;
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        } catch (ClassCastException e) {
            throw new RuntimeException("Activity must implement LoginActivityListener interface");
        }

        try {
            mActivationSuccessListener = (AccountActivationSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException("Activity must implement AccountActivationSuccessListener interface");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // checkArgument throws IllegalArgumentException for a host that cannot inject, including a
        // null one. The @Inject fields stay unset until this point, which comes after
        // onCreateView. View setup code therefore uses getString and getResources rather than
        // mResources.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");
        ((InjectCapable) activity).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A retained instance is not destroyed on configuration change. The picked image, birth
        // date, date dialog reference and running subscription survive, and only this method
        // reruns to build fresh views.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.key_account_activate, container, false);

        // add ActionBar icon and title
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)   {
            actionBar.setTitle(getString(R.string.activate_account));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.ic_app_logo);
        }
        setHasOptionsMenu(true);

        colorStatusBar();

        // The arguments must come from newInstance; fillViews reads this account without a null
        // check.
        mInitialAccount = getArguments().getParcelable(ARG_INITIAL_ACCOUNT);

        mImageView = (ImageView) view.findViewById(R.id.key_account_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageHelper.showImageSourceAlert(getActivity(), false);
            }
        });

        // One watcher is shared by all five text fields. Each edit recomputes the done button
        // first and then drops errors for fields that now pass their validators.
        mTextWatcher = new AfterTextChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateInviteButton();
                removeErrorsIfNecessary();
            }
        };

        // init first name field
        mFirstNameField = (AppCompatEditText) view.findViewById(R.id.key_account_first_name);
        mFirstNameInputLayout = (TextInputLayout) view.findViewById(R.id.first_name_textinput);
        mFirstNameInputLayout.setErrorEnabled(true);
        mFirstNameField.requestFocus();
        // Errors are set only when focus leaves the field, so nothing is flagged while the user is
        // still typing. The watcher can clear an error but never sets one.
        mFirstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFirstName();
                    updateInviteButton();
                }
            }
        });

        mFirstNameField.addTextChangedListener(mTextWatcher);

        // init last name field
        mLastNameField = (AppCompatEditText) view.findViewById(R.id.key_account_last_name);
        mLastNameInputLayout = (TextInputLayout) view.findViewById(R.id.last_name_textinput);
        mLastNameInputLayout.setErrorEnabled(true);
        mLastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateLastName();
                    updateInviteButton();
                }
            }
        });
        mLastNameField.addTextChangedListener(mTextWatcher);

        // init email
        mEmailField = (AppCompatEditText) view.findViewById(R.id.key_account_email);
        mEmailField.addTextChangedListener(mTextWatcher);

        // init birth date field
        mBirthDateField = (AppCompatEditText) view.findViewById(R.id.key_account_birth);
        mBirthDateInputLayout = (TextInputLayout) view.findViewById(R.id.key_account_birth_textinput);
        mBirthDateInputLayout.setErrorEnabled(true);
        mBirthDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateBirthdate();
                    updateInviteButton();
                }
            }
        });
        mBirthDateField.addTextChangedListener(mTextWatcher);

        mBirthDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // A single touch delivers several events, such as down and up; the isShowing check
                // keeps them from stacking several pickers. Returning true consumes every touch,
                // so the field never gets to handle it and the date can only be entered through
                // the picker.
                if (null == mDateDialog || !mDateDialog.isShowing())
                {
                    showBirthdayPicker();
                }

                return true;
            }
        });

        // init password field
        mPasswordField = (AppCompatEditText) view.findViewById(R.id.key_account_password);
        mPassInputLayout = (TextInputLayout) view.findViewById(R.id.key_account_password_textinput);
        mPassInputLayout.setErrorEnabled(true);
        mPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePassword();
                    updateInviteButton();
                }
            }
        });
        mPasswordField.addTextChangedListener(mTextWatcher);

        // init password confirm field
        mPasswordConfirmField = (AppCompatEditText) view.findViewById(R.id.key_account_confirm_password);
        mPassConfirmInputLayout = (TextInputLayout) view.findViewById(R.id.key_account_confirm_password_textinput);
        mPassConfirmInputLayout.setErrorEnabled(true);
        mPasswordConfirmField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The confirmation is first checked against the password rules. Any mismatch then
                // replaces that error with the mismatch message. passwordsMatch is also false when
                // either password fails the rules, so the mismatch message wins in that case too.
                if (!hasFocus) {
                    validateConfirmPassword();
                    if (!passwordsMatch()) {
                        validatePassMatch();
                    }
                    updateInviteButton();
                }
            }
        });
        mPasswordConfirmField.addTextChangedListener(mTextWatcher);

        mAgreementCheck = (CheckBox) view.findViewById(R.id.agreement_check);
        mAgreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateInviteButton();
            }
        });

        // init done button
        mDoneButton = (Button) view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processDone();
            }
        });

        // Runs after every watcher is attached, so the prefilled text triggers the watcher and the
        // done button reflects the initial values.
        fillViews();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //show keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // mFirstNameField took focus in onCreateView, so the soft keyboard opens on the first
            // name.
            imm.showSoftInput(mFirstNameField, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buffer is closed before replay, so any action handled during or after popAll runs at
        // once instead of being queued again.
        mUiActionBuffer.close();
        mUiActionBuffer.popAll(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, results from the request are queued rather than
        // touching dialogs or the activity.
        mUiActionBuffer.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs only on real removal and not on rotation, so
        // a request in flight survives a configuration change.
        mActivationSubscription.unsubscribe();
    }

    /**
     * Handle click on ActionBar home/back button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // go back
                getActivity().onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @TargetApi(21)
    private void colorStatusBar() {

        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // their default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(
                    R.color.talnetec_primary_blue_dark));
        }
    }

    /**
     * Runs the action now while the buffer is closed, that is, while resumed. Otherwise it stores
     * the action for popAll in onResume.
     */
    private void handleUiAction(UiAction<AccountActivationFragment> uiAction) {
        if (mUiActionBuffer.isOpen()) {
            mUiActionBuffer.push(uiAction);
        } else {
            uiAction.call(this);
        }
    }

    private void showError(String headline, String message) {
        mLoginActivityListener.showError(headline, message);
    }

    private void showProgress() {
        ProgressDialogFragment fragment =
                ProgressDialogFragment.newInstance(mResources.getString(R.string.key_account_activate_loading_message));
        // hideProgress finds the dialog again by this tag, so the two must stay equal.
        fragment.show(getFragmentManager(), "activation_progress_fragment");
    }

    private void hideProgress() {
        ProgressDialogFragment fragment =
                (ProgressDialogFragment) getFragmentManager()
                        .findFragmentByTag("activation_progress_fragment");
        // Null when no progress dialog is showing, for example if it was never added.
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void processDone() {

        // Nothing is sent unless validateFields passes. The agreement checkbox is only enforced
        // through the disabled done button.
        if (validateFields()) {
            showProgress();

            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(mPasswordConfirmField.getWindowToken(), 0);
            }

            String token = getArguments().getString(ARG_TOKEN);
            String initialPassword = getArguments().getString(ARG_PASSWORD);

            String birthDate = DateHelper.getBackendString(mBirthDateCalendar);
            String email = getEditTextString(mEmailField);
            String firstName = getEditTextString(mFirstNameField);
            String lastName = getEditTextString(mLastNameField);
            String password = mPasswordField.getText().toString();

            // A picked picture is compressed to JPEG only at submit time; without one the image
            // argument is null.
            AccountActivationData activationData = AccountActivationData.create(
                    token,
                    email,
                    firstName,
                    lastName,
                    birthDate,
                    password,
                    initialPassword,
                    mAccountImage != null ? ImageProcessingHelper.imageToTypedNamedByteArray(mAccountImage, Bitmap.CompressFormat.JPEG) : null);

            // The request runs on the IO scheduler and its callbacks arrive on the main thread.
            // The subscriber gets its own references to resources, logout controller and tracker,
            // so it does not need the fragment to handle errors or track events.
            mActivationSubscription = mActivationController.activateAccount(activationData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ActivationSubscriber(this, activationData, mResources, mLogoutController, mEventTracker));
        }
    }

    private void fillViews() {
        // Each setText fires mTextWatcher, which re-evaluates the done button and clears errors.
        mFirstNameField.setText(mInitialAccount.firstName());
        mLastNameField.setText(mInitialAccount.lastName());
        mEmailField.setText(mInitialAccount.email());

        // A server thumbnail is shown when present, otherwise the bundled placeholder, both
        // cropped to a circle. A picture picked before the view was rebuilt is shown again, as it
        // is the one sent.
        if (mAccountImage != null) {
            mImageView.setImageBitmap(new CircleTransform().transform(
                    BitmapFactory.decodeByteArray(mAccountImage, 0, mAccountImage.length)));
        } else if (mInitialAccount.accountImage().isPresent()) {
            Picasso.with(getActivity())
                    .load(mInitialAccount.accountImage().get().thumbnailUrl())
                    .transform(new CircleTransform())
                    .into(mImageView);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.default_picture)
                    .transform(new CircleTransform())
                    .into(mImageView);
        }
    }

    @SuppressLint("NewApi")
    private void showBirthdayPicker() {

        // This date is both the picker's starting position and, from API 11 on, its upper limit.
        final Calendar maxAllowedBirthdayDate = DateHelper.getMinAllowedBirthdayDate();

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // getInstance starts from the current moment, so only day, month and year are
                // replaced and the time of day stays as it is now. The picker's month is
                // zero-based like Calendar.MONTH, so it needs no offset.
                Calendar dateOfBirth = Calendar.getInstance();

                dateOfBirth.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateOfBirth.set(Calendar.MONTH, monthOfYear);
                dateOfBirth.set(Calendar.YEAR, year);

                mBirthDateCalendar = dateOfBirth;

                String resultString = DateHelper.getDateWithDefaultDatePattern(dateOfBirth);
                mBirthDateField.setText(resultString);

                // A picked date clears any earlier birth date error at once, since picking does
                // not move focus out of the field.
                mBirthDateInputLayout.setError(null);

            }

        };

        mDateDialog = new DatePickerDialog(
                getActivity(),
                R.style.ThemeAlertDialog,
                dateListener,
                maxAllowedBirthdayDate.get(Calendar.YEAR),
                maxAllowedBirthdayDate.get(Calendar.MONTH),
                maxAllowedBirthdayDate.get(Calendar.DAY_OF_MONTH));

        // setMaxDate is only available from API 11.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mDateDialog.getDatePicker().setMaxDate(maxAllowedBirthdayDate.getTimeInMillis());
        }

        mDateDialog.show();
    }

    /**
     * Keeps the bytes for upload and shows a circle-cropped copy immediately; fillViews redraws it
     * from the bytes after a view rebuild.
     */
    public void setAccountImage(Bitmap bitmap) {
        mAccountImage = ImageProcessingHelper.bitmapToByteArray(bitmap);

        CircleTransform transformation = new CircleTransform();
        Bitmap transformedBitmap = transformation.transform(bitmap);
        mImageView.setImageBitmap(transformedBitmap);
    }

    /***
     * Validates the name
     * @return true if the name is valid, false otherwise
     */
    private boolean validateFirstName() {
        // Trimming makes a name of only spaces count as empty. A valid name leaves any existing
        // error in place; removeErrorsIfNecessary clears it using NameStringValidator instead.
        if (TextUtils.isEmpty(mFirstNameField.getText().toString().trim())) {
            mFirstNameInputLayout.setError(getString(R.string.empty_field_not_allowed));
            return false;
        } else {
            return true;
        }
    }

    private boolean validateLastName() {
        if (TextUtils.isEmpty(mLastNameField.getText().toString().trim())) {
            mLastNameInputLayout.setError(getString(R.string.empty_field_not_allowed));
            return false;
        } else {
            return true;
        }
    }

    private boolean validatePassword() {
        String password = getEditTextString(mPasswordField);
        Validator validator = new PasswordStringValidator(getResources(), password);

        return validateField(mPassInputLayout, validator);
    }

    private boolean validateConfirmPassword() {
        String confirmPassword = getEditTextString(mPasswordConfirmField);
        Validator validator = new PasswordStringValidator(getResources(), confirmPassword);

        return validateField(mPassConfirmInputLayout, validator);
    }

    /***
     * Sets errors and checks the validity of a string
     * @param inputLyout layout to be altered with the errors
     * @param validator validator to proceed the validation
     * @return boolean value, true if field is valid, fase otherwise
     */
    private boolean validateField(TextInputLayout inputLyout, Validator validator) {

        // The validator's error string is set whether or not the value is valid, so the layout
        // always shows what the validator reports.
        inputLyout.setError(validator.getErrorString());

        return validator.isValid();
    }

    /***
     * Removes errors, if the input fields are valid
     */
    private void removeErrorsIfNecessary() {

        String nameString = getEditTextString(mFirstNameField);
        String lastNameString = getEditTextString(mLastNameField);
        String passwordTxt = getEditTextString(mPasswordField);
        String confirmPassword = getEditTextString(mPasswordConfirmField);

        boolean isNameValid = new NameStringValidator(getResources(), nameString).isValid();
        boolean isLastNameValid = new NameStringValidator(getResources(), lastNameString).isValid();
        boolean isPassValid = new PasswordStringValidator(getResources(), passwordTxt).isValid();
        boolean isConfirmPassValid = new PasswordStringValidator(getResources(), confirmPassword).isValid();

        if (isNameValid) {
            mFirstNameInputLayout.setError(null);
        }
        if (isLastNameValid) {
            mLastNameInputLayout.setError(null);
        }
        if (isPassValid) {
            mPassInputLayout.setError(null);
        }
        if (isConfirmPassValid) {
            mPassConfirmInputLayout.setError(null);
        }
    }

    /**
     * Returns true only when both entries pass PasswordStringValidator and are equal as strings.
     * For example, two identical valid passwords give true, while the same text in only one field
     * gives false.
     */
    private boolean passwordsMatch() {

        String password = getEditTextString(mPasswordField);
        String passwordConfirm = getEditTextString(mPasswordConfirmField);

        boolean result = false;

        Validator validatorPass = new PasswordStringValidator(getResources(), password);
        Validator validatorConfirm = new PasswordStringValidator(getResources(), passwordConfirm);

        if (validatorPass.isValid() && validatorConfirm.isValid()) {
            result = password.equals(passwordConfirm);
        }

        return result;
    }

    private boolean validatePassMatch() {

        boolean result = passwordsMatch();

        if (!result) {
            mPassConfirmInputLayout.setError(getString(R.string.input_validation_msg_passwordmatch));
        }

        return result;
    }

    /**
     * This runs on every edit. When the passwords differ it calls validatePassMatch, which sets
     * the mismatch error on the confirmation. The watcher then calls removeErrorsIfNecessary,
     * which clears that error again if the confirmation alone passes the password rules. Email and
     * birth date do not affect the done button.
     */
    private boolean areMandatoryFieldsValid() {

        boolean isNameValid = new NameStringValidator(getResources(), getEditTextString(mFirstNameField)).isValid();
        boolean isLastNameValid = new NameStringValidator(getResources(), getEditTextString(mLastNameField)).isValid();
        boolean isPasswordMatch = passwordsMatch();

        if (!isPasswordMatch) {
            isPasswordMatch = validatePassMatch();
        }

        boolean isAgreementConfirmed = mAgreementCheck.isChecked();

        return isNameValid && isLastNameValid && isPasswordMatch && isAgreementConfirmed;
    }

    private void updateInviteButton() {

        boolean areMandatoryFieldsValid = areMandatoryFieldsValid();

        mDoneButton.setEnabled(areMandatoryFieldsValid);
    }

    private boolean validateFields() {

        // Each validator is assigned to its own variable before they are combined, so every one
        // runs and every field shows its error at once. Combining the calls directly with && would
        // stop at the first failure.
        boolean nameValidated = validateFirstName();
        boolean lastNameValidated = validateLastName();
        boolean passwordValidated = validatePassword();
        boolean confirmPasswValidated = validateConfirmPassword();
        boolean passwordsMatchValidated = validatePassMatch();
        boolean validateBirthdate = validateBirthdate();

        return nameValidated && lastNameValidated && passwordValidated
                && confirmPasswValidated && passwordsMatchValidated && validateBirthdate;
    }


    private String getEditTextString(AppCompatEditText editText) {

        return editText.getText().toString();
    }

    private boolean validateBirthdate() {

        // Errors are set only on failure; clearing happens when a new date is picked in
        // showBirthdayPicker.
        Validator validator = new BirthDateValidator(getResources(), mBirthDateCalendar);
        boolean birthDateValid = validator.isValid();

        if (!birthDateValid) {
            mBirthDateInputLayout.setError(validator.getErrorString());
        }

        return birthDateValid;
    }

    /**
     * Receives the activation result. The fragment is held through a WeakReference, and the
     * dependencies are its own, so tracking still happens when the fragment is gone.
     */
    private class ActivationSubscriber implements Observer<Void> {

        private final WeakReference<AccountActivationFragment> mFragmentReference;

        private final AccountActivationData mActivationData;
        private final Resources mResources;
        private final LogoutController mLogoutController;
        private final EventTracker mEventTracker;

        private ActivationSubscriber(AccountActivationFragment fragment,
                AccountActivationData activationData,
                Resources resources,
                LogoutController logoutController,
                EventTracker eventTracker) {

            mFragmentReference = new WeakReference<>(fragment);
            mActivationData = activationData;
            mResources = resources;

            mLogoutController = logoutController;
            mEventTracker = eventTracker;
        }

        @Override
        public void onCompleted() {

            // Completion is the success signal, because the stream carries Void and onNext does
            // nothing.
            AccountActivationFragment fragment = mFragmentReference.get();

            if (fragment != null) {
                fragment.handleUiAction(new UiAction<AccountActivationFragment>() {
                    @Override
                    public void call(AccountActivationFragment fragment) {
                        fragment.hideProgress();
                        // The host activity is told only after the progress dialog is dismissed,
                        // and inside a UiAction, so this waits for the fragment to be resumed.
                        fragment.mActivationSuccessListener.onAccountActivated(mActivationData);
                    }
                });
            }

            // Tracked whether or not the fragment still exists.
            mEventTracker.trackEvent("StaffActivated",
                    ImmutableMap.of("StaffEmail", mActivationData.email()));
        }

        @Override
        public void onError(Throwable e) {
            // RetrofitErrorDispatcher sorts the error and passes it to the handler. Only
            // handleErrorDefault is overridden here; any other handling comes from
            // DefaultRetrofitCommunicationErrorHandler.
            new RetrofitErrorDispatcher().dispatchRetrofitError(
                    e,
                    new DefaultRetrofitCommunicationErrorHandler(mResources, mLogoutController, mEventTracker) {
                        @Override
                        protected void handleErrorDefault(final UiErrorData uiErrorData, final Throwable throwable) {

                            // The qualified name picks the subscriber's own tracker. The failure
                            // event joins description and explanation with a space.
                            ActivationSubscriber.this.mEventTracker.trackEvent("StaffActivateFailed", ImmutableMap.of(
                                    "exception",
                                    uiErrorData.description + " " + uiErrorData.explanation,
                                    "StaffEmail",
                                    mActivationData.email()));

                            AccountActivationFragment fragment = mFragmentReference.get();
                            if (fragment != null) {
                                fragment.handleUiAction(new UiAction<AccountActivationFragment>() {
                                    @Override
                                    public void call(AccountActivationFragment fragment) {
                                        fragment.hideProgress();
                                        fragment.showError(uiErrorData.description, uiErrorData.explanation);
                                    }
                                });
                            }
                        }
                    });
        }

        /**
         * The stream carries Void, so there is no value to handle; results arrive through
         * onCompleted and onError.
         */
        @Override
        public void onNext(Void v) {
        }
    }
}
