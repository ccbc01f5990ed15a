/*
 * Shows one error screen built from its arguments Bundle: a title, a message, an optional image
 * and optional confirm-button text, with a click on confirm reported to an ErrorFinishListener.
 * newInstance writes the arguments and onCreateView reads them back, falling back to empty text, a
 * hidden image or the layout's label when a key is missing. The listener is set through init or
 * taken from the hosting activity in onAttach, and is cleared again in onDetach.
 */
package de.raltenia.payment.ui.error;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;

import de.talnetec.androidphone.R;

/**
 * Error fragment.
 */
public class ErrorFragment extends Fragment {

    public static final String TAG = ErrorFragment.class.getSimpleName();
    private ErrorFinishListener errorFinishListener;


    /**
     * A null title or message is still stored under its key, so onCreateView finds the key and
     * reads null back.
     */
    public static ErrorFragment newInstance(String title, String error, String buttonText, Integer imageResource) {
        ErrorFragment myFragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString("mTitle", title);
        args.putString("mMessage", error);
        // Only written when given: onCreateView keeps the layout's button text when the key is absent.
        if (buttonText != null) {
            args.putString("button_text", buttonText);
        }
        if (imageResource != null) {
            args.putInt("image", imageResource);
        }
        myFragment.setArguments(args);
        return myFragment;
    }

    public void init(ErrorFinishListener listener) {
        this.errorFinishListener = listener;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = inflater.inflate(R.layout.generic_error, container, false);

        // Keeps this instance across configuration changes. errorFinishListener is not stored in the
        // arguments; it is dropped on detach and taken from a host implementing it on attach.
        setRetainInstance(true);
        getActivity().setTitle(R.string.app_registration_error_title);

        String mTitle = "";
        if(arguments!=null && arguments.containsKey("mTitle")) {
            mTitle = arguments.getString("mTitle");
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.error_title);
        titleTextView.setText(mTitle);

        String mMessage = "";
        if(arguments!=null && arguments.containsKey("mMessage")) {
            mMessage = arguments.getString("mMessage");
        }

        TextView textView = (TextView) view.findViewById(R.id.error_text);
        // Example: newInstance(t, null, null, null) stores "mMessage" with a null value, so
        // containsKey is true, getString yields null, and nullToEmpty turns it into empty text.
        textView.setText(Strings.nullToEmpty(mMessage));

        ImageView imageView = (ImageView) view.findViewById(R.id.error_image);
        if (arguments!=null && arguments.containsKey("image")) {
            int imageId = arguments.getInt("image");
            imageView.setImageResource(imageId);
        } else {
            // Without an "image" argument, the view is removed from the layout rather than left
            // blank.
            imageView.setVisibility(View.GONE);
        }

        Button confirm = (Button) view.findViewById(R.id.confirm);
        if (arguments!=null && arguments.containsKey("button_text")) {
            String buttonText = arguments.getString("button_text");
            confirm.setText(buttonText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null between onDetach and the next onAttach, or when no host
                // implements the interface, so clicks are then ignored.
                if (errorFinishListener != null) {
                    errorFinishListener.onFinishError();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through init before attach takes precedence. Since onDetach nulls the
        // field, a re-attached retained fragment picks up the new host here.
        if (errorFinishListener == null && context instanceof ErrorFinishListener) {
            errorFinishListener = (ErrorFinishListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a retained instance from holding the activity it was
        // detached from.
        errorFinishListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface ErrorFinishListener {
        void onFinishError ();
    }
}
