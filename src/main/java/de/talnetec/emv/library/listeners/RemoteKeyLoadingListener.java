package de.talnetec.emv.library.listeners;

/**
 * Reports P2P failures, reusing the InitDeviceError codes from device initialization.
 */
public interface RemoteKeyLoadingListener {
	/**
	 * This callback method is called to indicate, that P2P failed
	 * 
	 * @param initDeviceError
	 *            Containing the error type in case the initialization fails
	 */
	void onP2pError(InitializeDeviceListener.InitDeviceError initDeviceError);
}
