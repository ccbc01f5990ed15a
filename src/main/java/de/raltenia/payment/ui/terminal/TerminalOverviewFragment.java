/*
 * Shows the stored payment terminals, with the default terminal in its own header row and the rest
 * in a list, and passes user actions on to a presenter. The presenter is injected from the hosting
 * activity in onActivityCreated, started with this fragment as its view in onResume and stopped in
 * onPause, so it pushes results only while the fragment is resumed. The presenter calls back
 * showProgress, showTerminals, showSettingDefaultFailed or startTerminalScan. showTerminals stores
 * the default terminal in mDefaultTerminal, which both the header click and the list click read.
 * Tapping either row opens a TerminalDialogFragment for that terminal, and the floating button
 * asks the activity to open the scan screen.
 */
package de.raltenia.payment.ui.terminal;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.payment.TerminalType;
import de.raltenia.payment.ui.util.TerminalItemFactory;
import de.talnetec.androidphone.R;

import java.util.List;

import javax.inject.Inject;

public class TerminalOverviewFragment extends Fragment implements TerminalOverviewView {

    private FloatingActionButton mScanForTerminalsButton;
    private ListView mTerminalsList;
    private View mDefaultTerminalContainer;
    private View mDefaultTerminalView;
    private ImageView mDefaultTerminalIcon;
    private TextView mDefaultTerminalName;
    private View mTerminalListContainer;
    /**
     * Set by the activity's inject call through the generated adapter. It is null until
     * onActivityCreated has run, so onResume relies on that callback coming first.
     */
    @Inject TerminalOverviewPresenter mPresenter;
    /**
     * Starts absent so the header stays hidden until the presenter delivers a default. Each
     * showTerminals call replaces it as a whole.
     */
    private Optional<AdyenTerminalData> mDefaultTerminal = Optional.absent();

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // we have to inject this fragment
        Activity activity = getActivity();
        // Fails with IllegalArgumentException when the host cannot inject, rather than leaving
        // mPresenter null for onResume.
        Preconditions.checkArgument(activity instanceof InjectCapable, "Activity must be able to inject");
        ((InjectCapable) activity).inject(this);
    }

    @Override public void onResume() {
        super.onResume();

        // Starting here triggers a terminal fetch, so the list is reloaded each time the fragment
        // returns to the foreground.
        mPresenter.start(this);
    }

    @Override public void onPause() {
        super.onPause();

        // Detaches this view and unsubscribes any pending set-default request, so results that
        // arrive while paused are not drawn onto this fragment.
        mPresenter.stop();
    }

    /**
     * Requires the host to be a TerminalManagementActivity, or the cast throws ClassCastException.
     * Both the scan button and the presenter call this, the presenter doing so when no terminals
     * are stored.
     */
    @Override public void startTerminalScan() {
        ((TerminalManagementActivity) getActivity()).startScanTerminalsFragment(ToplevelActivity.AnimationType.SlideRightToLeft);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Keeps this instance, including mDefaultTerminal and mPresenter, across configuration
        // changes. The views are still rebuilt here each time.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.terminal_overview, container, false);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The action bar can be absent, hence the null check before enabling the up arrow.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDefaultTerminalContainer = view.findViewById(R.id.default_terminal_container);
        mTerminalListContainer = view.findViewById(R.id.terminal_list_container);
        mDefaultTerminalIcon = (ImageView) view.findViewById(R.id.terminal_default_icon);
        mDefaultTerminalName = (TextView) view.findViewById(R.id.default_terminal_name);
        mScanForTerminalsButton = (FloatingActionButton) view.findViewById(R.id.find_more_terminals);
        mScanForTerminalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startTerminalScan();
            }
        });

        mDefaultTerminalView = view.findViewById(R.id.default_terminal_view);
        mDefaultTerminalView.setOnClickListener(new DefaultTerminalOnClickListener());

        mTerminalsList = (ListView) view.findViewById(R.id.terminals);

        return view;
    }

    /**
     * defaultTerminalId must match mDefaultTerminal's id, or be null when no default is set;
     * showTerminals sets both together before calling this. A fresh adapter and item click
     * listener are installed on every call.
     */
    private void updateTerminalsList(final ImmutableList<AdyenTerminalData> terminalsFetched, final String defaultTerminalId) {
        if (mDefaultTerminal.isPresent()) {
            mDefaultTerminalContainer.setVisibility(View.VISIBLE);
            // Looks the type up in the fetched list rather than reading it from mDefaultTerminal
            // itself.
            TerminalType defaultTerminalType = getDefaultTerminalType(terminalsFetched);
            mDefaultTerminalIcon.setImageResource(TerminalItemFactory.createEnabledTerminalIcon(defaultTerminalType));
            mDefaultTerminalName.setText(mDefaultTerminal.get().friendlyName());
        } else {
            mDefaultTerminalContainer.setVisibility(View.GONE);
        }
        // With terminals [A, B, C] and the default id of B, the list shows [A, C]. The default
        // appears only in the header.
        ImmutableList<AdyenTerminalData> terminals = terminalsWithoutDefault(terminalsFetched, defaultTerminalId);
        TerminalsAdapter adapter = new TerminalsAdapter(getActivity(), R.layout.terminal_item, terminals);
        mTerminalsList.setAdapter(adapter);
        mTerminalsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                AdyenTerminalData terminalData = (AdyenTerminalData) parent.getItemAtPosition(position);
                // orNull gives null when there is no default, and equals(null) is false, so every
                // row then opens the dialog as non-default.
                boolean isDefault = terminalData.equals(mDefaultTerminal.orNull());
                TerminalDialogFragment dialog = TerminalDialogFragment.newInstance(terminalData, isDefault);
                dialog.show(getFragmentManager(), TerminalDialogFragment.TAG);
            }
        });
        // When the only stored terminal is the default, the list section is hidden entirely.
        if (terminals.isEmpty()) {
            mTerminalListContainer.setVisibility(View.GONE);
        } else {
            mTerminalListContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns MIURA_M006 when no fetched terminal has the default's id. Call this only while
     * mDefaultTerminal is present, because get() throws when it is absent.
     */
    private TerminalType getDefaultTerminalType(final ImmutableList<AdyenTerminalData> terminalsFetched) {
        TerminalType terminalType = TerminalType.MIURA_M006;
        for (AdyenTerminalData terminalData : terminalsFetched) {
            // Matches on the string ids, not on the data objects.
            if (terminalData.terminalId().id()
                    .equals(mDefaultTerminal.get().terminalId().id())) {
                terminalType = terminalData.getTerminalType();
                break;
            }
        }
        return terminalType;
    }

    private void dismissProgressDialog() {
        // The tag must match the one showProgress uses. If no dialog is showing, the lookup finds
        // nothing and the instanceof check skips the dismiss.
        Fragment fragment = getFragmentManager().findFragmentByTag("progress_dialog");
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void showTerminals(final Optional<AdyenTerminalData> defaultTerminal, final ImmutableList<AdyenTerminalData> terminals) {
        // Closes the progress dialog that a set-default request may have opened before this
        // refetch.
        dismissProgressDialog();
        mDefaultTerminal = defaultTerminal;
        // A null id when there is no default makes terminalsWithoutDefault keep every terminal.
        String defaultTerminalId = defaultTerminal.isPresent() ? defaultTerminal.get().terminalId().id() : null;
        updateTerminalsList(terminals, defaultTerminalId);
    }

    @Override
    public void showProgress(final String progressMesage) {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(progressMesage);
        // Shown under the fixed tag so that dismissProgressDialog can find it later.
        fragment.show(getFragmentManager(), "progress_dialog");
    }

    @Override
    public void showSettingDefaultFailed(final String errorMessage) {
        dismissProgressDialog();
        String title = getString(R.string.default_terminal_failed_title);
        String buttonMessage = getString(R.string.ok);
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(title, errorMessage, buttonMessage, true);
        // Shown through the activity's fragment manager rather than this fragment's own.
        dialogFragment.show(getActivity().getSupportFragmentManager(), SimpleDialogFragment.TAG);
    }

    /**
     * Attached to the header row, which is visible only while mDefaultTerminal is present.
     */
    private class DefaultTerminalOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            TerminalDialogFragment dialog = TerminalDialogFragment.newInstance(mDefaultTerminal.get(), true);
            dialog.show(getFragmentManager(), TerminalDialogFragment.TAG);
        }
    }

    /**
     * Copies into a new immutable list and keeps the input order. An empty input, or one holding
     * only the default, gives an empty list.
     */
    private ImmutableList<AdyenTerminalData> terminalsWithoutDefault(final ImmutableList<AdyenTerminalData> terminals, final String defaultTerminalId) {
        List<AdyenTerminalData> terminalDataList = Lists.newArrayList();
        for (AdyenTerminalData terminal : terminals) {
            // Calling equals on the terminal's id makes a null defaultTerminalId harmless: no id
            // equals null, so no terminal is dropped.
            if (!terminal.terminalId().id().equals(defaultTerminalId)) {
                terminalDataList.add(terminal);
            }
        }
        return ImmutableList.copyOf(terminalDataList);
    }
}
