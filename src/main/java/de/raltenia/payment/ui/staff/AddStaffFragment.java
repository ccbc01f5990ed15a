/*
 * Collects a new staff member's first and last name, email, optional staff id, refund permission,
 * optional OTP flag and picture, validates them and passes the result to
 * StaffManagementPresenter.inviteStaff. onCreateView builds the form and wires its listeners.
 * onActivityCreated then injects the presenter and session controller through the host activity
 * and calls fillOtpView, which needs both the injected controller and the built view. Errors
 * appear when a field loses focus or on Done, and they are cleared once edits make a field valid.
 * The retained instance keeps the chosen picture's bytes when the view is rebuilt.
 */
package de.raltenia.payment.ui.staff;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.ImageProcessingHelper;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.util.AfterTextChangedTextWatcher;
import de.raltenia.payment.ui.util.CircleTransform;
import de.raltenia.payment.ui.validation.Validator;
import de.raltenia.payment.ui.validation.string.EmailStringValidator;
import de.raltenia.payment.ui.validation.string.NameStringValidator;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

/**
 * The host activity must be InjectCapable, a DrawerNavigationActivity and an AppCompatActivity
 * with a support action bar, because the code below checks or casts to each of these.
 */
public class AddStaffFragment extends Fragment {

    /**
     * TAG for this class
     */
    public static final String TAG = AddStaffFragment.class.getSimpleName();

    /**
     * Referenct to staff manager presenter
     */
    @Inject
    StaffManagementPresenter mStaffManagementPresenter;

    /**
     * Injected together with the presenter; fillOtpView reads it to see whether the current
     * merchant has OTP enabled.
     */
    @Inject
    SessionDataController mSessionDataController;

    /**
     * Imageview to add the picture
     */
    private ImageView mImageView;

    /**
     * Image of the user
     */
    private byte[] mAccountImage;

    /**
     * First name field
     */
    private AppCompatEditText mFirstNameField;

    /**
     * First name layout
     */
    private TextInputLayout mFirstNameInputLayout;

    /**
     * Last name field
     */
    private AppCompatEditText mLastNameField;

    /**
     * Last name layout
     */
    private TextInputLayout mLastNameInputLayout;

    /**
     * Email field
     */
    private AppCompatEditText mEmailField;

    /**
     * Email layout
     */
    private TextInputLayout mEmailInputLayout;

    /**
     * Staff id field
     */
    private AppCompatEditText mStaffIdField;

    /**
     * Refundable switch
     */
    private Switch mRefundableSwitch;

    /**
     * Text watcher used to validate the fields
     */
    private TextWatcher mTextWatcher;


    /**
     * One time password container
     */
    private View mOtpView;


    /**
     * OTP for the account
     */
    private Switch mAccountOtpEnabledSwitch;


    /**
     * Creates a new instance of {@link AddStaffFragment}
     *
     * @return the new fragment
     */
    public static AddStaffFragment newInstance() {
        // No arguments bundle is set; all state lives in fields, which the retained instance keeps
        // when the activity is recreated.
        final AddStaffFragment addStaffFragment = new AddStaffFragment();
        return addStaffFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mAccountImage when the activity is recreated, which is why
        // onCreateView can redraw the picture from the stored bytes instead of starting blank.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.staff_add, container, false);

        mOtpView = view.findViewById(R.id.otp_container);

        mImageView = (ImageView) view.findViewById(R.id.key_account_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ImageHelper.showImageSourceAlert(getActivity(), false);
            }
        });
        // The stored bytes exist only after setAccountImage has run, e.g. on a view rebuilt after
        // rotation; otherwise the default picture is loaded and cropped to a circle by Picasso.
        if (mAccountImage != null) {
            mImageView.setImageBitmap(new CircleTransform().transform(
                    BitmapFactory.decodeByteArray(mAccountImage, 0, mAccountImage.length)));
        } else {
            Picasso.with(getActivity()).load(R.drawable.default_picture)
                    .transform(new CircleTransform()).into(mImageView);
        }

        // One watcher is shared by all three mandatory fields, so any edit re-checks all of them,
        // but it only ever clears errors and never adds them.
        mTextWatcher = new AfterTextChangedTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                removeErrorsIfNecessary();
            }
        };

        mFirstNameField = (AppCompatEditText) view.findViewById(R.id.key_account_first_name);
        mFirstNameInputLayout = (TextInputLayout) view.findViewById(R.id.first_name_textinput);
        mFirstNameInputLayout.setErrorEnabled(true);

        mFirstNameField.requestFocus();
        mFirstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean focused) {
                // Checking only on focus loss keeps an error from appearing while the user is
                // still typing; the shared watcher handles clearing it again.
                if (!focused) {
                    validateFirstName();
                }
            }
        });
        mFirstNameField.addTextChangedListener(mTextWatcher);

        mLastNameField = (AppCompatEditText) view.findViewById(R.id.key_account_last_name);
        mLastNameInputLayout = (TextInputLayout) view.findViewById(R.id.last_name_textinput);
        mLastNameInputLayout.setErrorEnabled(true);

        mLastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean focused) {
                if (!focused) {
                    validateLastName();
                }
            }
        });
        mLastNameField.addTextChangedListener(mTextWatcher);

        mEmailField = (AppCompatEditText) view.findViewById(R.id.key_account_email);
        mEmailInputLayout = (TextInputLayout) view.findViewById(R.id.email_textinput);
        mEmailInputLayout.setErrorEnabled(true);

        mEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean focused) {
                if (!focused) {
                    validateEmail();
                }
            }
        });
        mEmailField.addTextChangedListener(mTextWatcher);

        // The staff id and the refund switch are never validated; the id is sent as the account id
        // exactly as typed, possibly empty.
        mStaffIdField = (AppCompatEditText) view.findViewById(R.id.key_account_staff_id);
        mRefundableSwitch = (Switch) view.findViewById(R.id.refund_switch);

        getActivity().setTitle(R.string.key_account_add_staff_title);

        ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(false,
                R.drawable.ic_arrow_back_white);

        return view;
    }

    /**
     * Close keyboard on click of done
     */
    private void hideKeyboard() {
        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = getActivity().getCurrentFocus();
        // Hiding the keyboard needs the window token of a focused view, so without one nothing is
        // done.
        if (v == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Process the add
     */
    private void processAdd() {
        // first name, last name and email are mandatory and must be valid
        if (validateFields()) {

            // Get all field from the ui
            final String email = getEditTextString(mEmailField);
            // Values are read as typed, without trimming, after validateFields has already set or
            // cleared each mandatory field's error.
            final String firstName = getEditTextString(mFirstNameField);
            final String lastName = getEditTextString(mLastNameField);
            final String externalId = getEditTextString(mStaffIdField);
            final boolean isRefundEnabled = mRefundableSwitch.isChecked();

            // The boxed Boolean keeps three states: null when fillOtpView never looked up the
            // switch because the OTP section is hidden, otherwise the switch value; only a
            // non-null value reaches the builder.
            Boolean otpEnabled = null;
            if (mAccountOtpEnabledSwitch != null) {
                otpEnabled = mAccountOtpEnabledSwitch.isChecked();
            }

            // Every account built here is a non-master account, and the staff id field becomes the
            // builder's id.
            final AccountData.Builder builder = new AccountData.Builder().
                    isMasterAccount(false).
                    email(email).
                    firstName(firstName).
                    lastName(lastName).
                    id(externalId).
                    canRefund(isRefundEnabled);

            // When the OTP section is hidden the flag is left unset, so the builder keeps its own
            // default for it.
            if (otpEnabled != null) {
                builder.isAccountOtpEnabled(otpEnabled);
            }
            // Disable back button
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(
                    false);

            // invite the staff
            mStaffManagementPresenter.inviteStaff(builder.build(), mAccountImage);
        }
    }

    /**
     * Sets the user image
     *
     * @param image the picture of the user
     */
    public void setAccountImage(Bitmap image) {
        // The bytes are kept both for inviteStaff and for redrawing after a view rebuild;
        // mImageView must already exist, so this only works while the view is created.
        mAccountImage = ImageProcessingHelper.bitmapToByteArray(image);
        CircleTransform transform = new CircleTransform();
        Bitmap circleImage = transform.transform(image);
        mImageView.setImageBitmap(circleImage);
    }

    /**
     * Validates the first name
     *
     * @return true if everything was ok
     */
    private boolean validateFirstName() {
        final String name = getEditTextString(mFirstNameField);
        final Validator validator = new NameStringValidator(getResources(), name);
        // Validation also refreshes the layout's error text as a side effect, so every focus loss
        // updates the message.
        return validateField(mFirstNameInputLayout, validator);
    }

    /**
     * Validates the last name
     *
     * @return true if everything was ok
     */
    private boolean validateLastName() {
        final String name = getEditTextString(mLastNameField);
        final Validator validator = new NameStringValidator(getResources(), name);
        return validateField(mLastNameInputLayout, validator);
    }

    /**
     * Validates the email
     *
     * @return true if everything was ok
     */
    private boolean validateEmail() {

        final String emailValue = getEditTextString(mEmailField);

        final Validator validator = new EmailStringValidator(getResources(), emailValue);
        return validateField(mEmailInputLayout, validator);
    }

    /**
     * Validates the field with the given text and layout
     *
     * @param textInputLayout Input layout for the view
     * @param validator       Validator for the edit controll
     * @return true if everything was ok
     */
    private boolean validateField(final TextInputLayout textInputLayout, final Validator validator) {

        // The error is set before returning, so a passing field's old message is replaced too, not
        // only a failing one's.
        textInputLayout.setError(validator.getErrorString());
        return validator.isValid();
    }


    /**
     * Validates all mandatory fields and returns false if at least one field is invalid
     *
     * @return true if all mandatory fields are valid
     */
    private boolean areMandatoryFieldsValid() {
        // Runs the same checks as validateFields but never touches the error text, so it tests
        // validity silently.
        final String firstName = getEditTextString(mFirstNameField);
        final String lastName = getEditTextString(mLastNameField);
        final String emailValue = getEditTextString(mEmailField);

        final boolean firstNameValid = new NameStringValidator(getResources(), firstName).isValid();
        final boolean lastNameValid = new NameStringValidator(getResources(), lastName).isValid();
        final boolean emailValid = new EmailStringValidator(getResources(), emailValue).isValid();

        return firstNameValid && lastNameValid && emailValid;
    }

    /**
     * Remove the errors on the mandatory fields if they became valid
     */
    private void removeErrorsIfNecessary() {
        final String firstName = getEditTextString(mFirstNameField);
        final String lastName = getEditTextString(mLastNameField);
        final String emailValue = getEditTextString(mEmailField);

        final boolean firstNameValid = new NameStringValidator(getResources(), firstName).isValid();
        final boolean lastNameValid = new NameStringValidator(getResources(), lastName).isValid();
        final boolean emailValid = new EmailStringValidator(getResources(), emailValue).isValid();

        // Errors are only cleared here: typing a valid email removes its message, while an invalid
        // first name keeps its own until the next focus loss or Done.
        if (firstNameValid) {
            mFirstNameInputLayout.setError(null);
        }

        if (lastNameValid) {
            mLastNameInputLayout.setError(null);
        }

        if (emailValid) {
            mEmailInputLayout.setError(null);
        }
    }

    /**
     * Validates all editext fields
     *
     * @return true if everything was ok
     */
    private boolean validateFields() {
        // Each check runs into its own local so that all three errors are set; joining the calls
        // directly with && would stop at the first failure and leave later fields unmarked.
        final boolean validFirstName = validateFirstName();
        final boolean validLastName = validateLastName();
        final boolean validEmail = validateEmail();

        return validFirstName && validLastName && validEmail;
    }

    /**
     * Gets the string of an edittext
     *
     * @param editText the edittext
     * @return The string in the edicttext
     */
    private String getEditTextString(final AppCompatEditText editText) {
        return editText.getText().toString();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu, which adds the Done item handled in onOptionsItemSelected.
        setHasOptionsMenu(true);

        final Activity activity = getActivity();
        // Throws IllegalArgumentException if the host cannot inject; injection must finish before
        // fillOtpView reads mSessionDataController.
        Preconditions.checkArgument(activity instanceof InjectCapable,
                "Activity must be able to inject");
        ((InjectCapable) activity).inject(this);

        // mOtpView was found in onCreateView, which runs before onActivityCreated.
        fillOtpView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.staff_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        // On Done the keyboard is hidden, then the fields are validated and the invite is sent;
        // any other item returns false so other handlers can process it.
        if (item.getItemId() == R.id.staff_edit_done) {
            areMandatoryFieldsValid();
            hideKeyboard();
            processAdd();

            handled = true;
        }

        return handled;
    }

    private void fillOtpView() {
        // The OTP section appears only when a session exists and its merchant has OTP enabled. The
        // switch reference is taken only in that case, which is what makes processAdd leave the
        // flag unset otherwise.
        if (mSessionDataController.getCurrentSessionData().isPresent()
                && ((SessionData) mSessionDataController.getCurrentSessionData().get()).merchantData()
                .isOtpEnabled()) {
            mOtpView.setVisibility(View.VISIBLE);
            mAccountOtpEnabledSwitch = (Switch) mOtpView.findViewById(R.id.otp_switch);
        } else {
            mOtpView.setVisibility(View.GONE);
        }
    }
}
