package de.talnetec.emv.library.listeners;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Listens for searching devices. It's used to list found devices.
 */
public interface SearchDeviceListener {

	/**
	 * Callback method is called each time a device is found.
	 * 
	 * @param device
	 *            Found Bluetooth device.
	 */
	void onDeviceFound(BluetoothDevice device);

	/**
	 * Gives the application a chance to filter out devices found.
	 * 
	 * @param device
	 *            Bluetooth Device
	 * @return boolean returns false if the device should be ignored.
	 */
	boolean isTalnetecTerminal(BluetoothDevice device);

	/**
	 * Callback method is called upon completion of a device search.
	 * 
	 * @param listOfDiscoveredDevices
	 *            List of the discovered devices
	 */
	void onSearchDeviceCompleted(List<BluetoothDevice> listOfDiscoveredDevices);
}
