/*
 * Runs a Bluetooth device search for a listener. It registers a broadcast receiver and starts
 * adapter discovery. Each found device the listener accepts is reported and collected, and when
 * discovery ends the collected list is handed over. Starting a new search ends the previous one
 * and reports that search's results first. Receiver callbacks, search and cancel all synchronize
 * on this object.
 */
package de.talnetec.emv.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import de.talnetec.emv.library.listeners.SearchDeviceListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceDiscovery {

	private boolean isReceiverRegistered;

	private SearchDeviceListener mListener;

	private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Starts true, so broadcasts that arrive before the first search are ignored; search sets it
	 * false and cancel sets it back to true.
	 */
	private boolean cancelled = true;

	/**
	 * Incremented on every search and captured by each returned handle, so an old handle cannot
	 * cancel a newer search.
	 */
	private int searchId;

    private static final String LOG_TAG = DeviceDiscovery.class.getSimpleName();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			synchronized (DeviceDiscovery.this) {

				if (cancelled) {
					return;
				}

				String action = intent.getAction();

				if (BluetoothDevice.ACTION_FOUND.equals(action)) {

					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					// Any existing bond on an accepted device is removed before the device is
					// reported and stored; devices the listener rejects are dropped.
					if (mListener.isTalnetecTerminal(device)) {
						unpairDeviceIfNecessary(device);
						mListener.onDeviceFound(device);
						foundDevices.add(device);
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					// cancel runs first, so the receiver is unregistered before the results go
					// out.
					cancel();
					if (mListener != null) {
						mListener.onSearchDeviceCompleted(foundDevices);
					}
				}
			}

		}
	};

	private BluetoothAdapter mBtAdapter;

    private final Context context;

	public DeviceDiscovery(Context context) {
        this.context = context;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	private void registerReceiver() {
		if (!isReceiverRegistered) {
			// One receiver instance is registered for both actions, and this flag keeps
			// registration and unregistration paired.
			isReceiverRegistered = true;
			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(mReceiver, filter);
		}
	}

	public synchronized ControlHandle search(SearchDeviceListener listener) {
		if (!cancelled) {
			cancel();
			if (mListener != null) {
				mListener.onSearchDeviceCompleted(foundDevices);
			}
		}
		cancelled = false;
		final int id = ++searchId;
		foundDevices.clear();
		mListener = listener;
		// Cancels any discovery the adapter is already running so the scan starts fresh; this also
		// unregisters the receiver, which startDiscovery registers again.
		stopDiscovery();
		startDiscovery();

		return new ControlHandle() {
			@Override
			public void onCancel() {
				synchronized (DeviceDiscovery.this) {
					if (id == searchId) {
						DeviceDiscovery.this.cancel();
					}
				}
			}
		};
	}

	synchronized void cancel() {
		if (!cancelled) {
			cancelled = true;
			unregisterReceiver();
			stopDiscovery();
		}
	}

	private void startDiscovery() {
		registerReceiver();
		mBtAdapter.startDiscovery();
	}

	private void stopDiscovery() {
		unregisterReceiver();
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
	}

	private void unregisterReceiver() {
		if (isReceiverRegistered) {
			context.unregisterReceiver(mReceiver);
			isReceiverRegistered = false;
		}
	}

    /**
     * removeBond is not public API, so it is looked up by reflection; any failure is only logged,
     * and the device is still reported.
     */
    protected void unpairDeviceIfNecessary(BluetoothDevice device) {
        if (device.getBondState() != BluetoothDevice.BOND_NONE) {
            try {
                // removeBond is hidden API, so it is called via reflection
                Method m = device.getClass()
                        .getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                Log.i(LOG_TAG, String.valueOf(e.getMessage()));
            }
        }
    }


}
