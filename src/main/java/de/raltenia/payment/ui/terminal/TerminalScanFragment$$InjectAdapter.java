/*
 * Dagger binding that builds a TerminalScanFragment and fills its two injected fields. attach must
 * run first: it asks the Linker for the bindings of AdyenTerminalLibrary and
 * BluetoothDeviceScanner and keeps them in the two fields. getDependencies reports them as
 * members-injection dependencies only, because the fragment is built with its no-argument
 * constructor. get creates a fresh fragment and hands it to injectMembers, which copies the value
 * of each binding into the matching package-private field; calling it before attach leaves the
 * bindings null.
 */
package de.raltenia.payment.ui.terminal;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.terminal.BluetoothDeviceScanner;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link de.raltenia.payment.ui.terminal.TerminalScanFragment}'s members.
 *
 * <p>This binding does nothing with {@code TerminalScanFragment}'s supertype.
 */
public final class TerminalScanFragment$$InjectAdapter extends Binding<TerminalScanFragment>
		implements MembersInjector<TerminalScanFragment>, Provider<TerminalScanFragment> {

	private Binding<AdyenTerminalLibrary> mAdyenTerminalLibrary;
	private Binding<BluetoothDeviceScanner> mBluetoothDeviceScanner;

	public TerminalScanFragment$$InjectAdapter() {

		// The false argument marks the binding as not a singleton, matching get, which creates a
		// new fragment on every call.
		super("de.raltenia.payment.ui.terminal.TerminalScanFragment", "members/de.raltenia.payment.ui.terminal.TerminalScanFragment", false, TerminalScanFragment.class);
	}

	@Override
	public void attach(final Linker linker) {

		mAdyenTerminalLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding(
				"de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", TerminalScanFragment.class, getClass().getClassLoader());
		mBluetoothDeviceScanner = (Binding<BluetoothDeviceScanner>) linker.requestBinding(
				"de.raltenia.payment.logic.terminal.BluetoothDeviceScanner", TerminalScanFragment.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {

		// Both go to the members set and none to the get set, since the constructor takes no
		// injected arguments.
		injectMembersBindings.add(mAdyenTerminalLibrary);
		injectMembersBindings.add(mBluetoothDeviceScanner);
	}

	@Override
	public TerminalScanFragment get() {

		TerminalScanFragment result = new TerminalScanFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final TerminalScanFragment object) {

		object.mAdyenTerminalLibrary = mAdyenTerminalLibrary.get();
		object.mBluetoothDeviceScanner = mBluetoothDeviceScanner.get();
	}

}
