package de.talnetec.emv.library.listeners;

import de.talnetec.emv.MemoryFile;
import de.talnetec.emv.library.ComputopServerStatus;
import de.talnetec.emv.library.Terminal;

/**
 * Listens for device initialization.
 */
public interface InitializeDeviceListener {

	/**
	 * The InitDeviceError enum defining the various initialize errors.
	 */
	public enum InitDeviceError {

		/**
		 * Device initialization has been canceled.
		 */
		CANCELLED,

		/**
		 * Bluetooth is turned off.
		 */
		BLUETOOTH_DISABLED,

		/**
		 * The Bluetooth connection failed.
		 */
		BLUETOOTH_CONNECTION_ERROR,

		/**
		 * Failed to import DUKPT key
		 */
		IMPORT_FAILED_TO_INSTALL_DUKPT_KEY,

		/**
		 * Copy error
		 */
		COPY_ERROR,

		/**
		 * Failed to install DUKPT serial
		 */
		FAILED_TO_INSTALL_DUKPT_SERIAL,

		/**
		 * Failed to load RSA key
		 */
		IMPORT_FAILED_TO_LOAD_RSA_KEY,

		/**
		 * Failed to validate transport key
		 */
		IMPORT_FAILED_TO_VALIDATE_TRANSPORT_KEY,

		/**
		 * Configuration file is missing
		 */
		IMPORT_FILE_MISSING,

		/**
		 * Failed to validate certificate
		 */
		IMPORT_HSM_CERT_FAILED_TO_VALIDATE,

		/**
		 * Internal error while importing configuration
		 */
		IMPORT_INTERNAL_ERROR,

		/**
		 * Connection to the RKL server failed
		 */
		RKL_SERVER_CONNECTION_ERROR,

		/**
		 * RKL server error
		 */
		RKL_SERVER_ERROR,

		/**
		 * Update error
		 */
		UPDATE_ERROR,
	}

	/**
	 * This callback method is called upon successful completion of the initialization stage.
	 * 
	 * @param terminal
	 *            The terminal which has been successfully initialized
	 */
	void onAddDeviceSuccess(Terminal terminal);

	/**
	 * Called when initializing fails
	 * 
	 * @param terminal
	 *            The terminal that should be initialized
	 * @param error
	 *            Containing the error type in case the initialization fails
	 * @param status
	 *            Containing the RKL serverstatus in case the RKL server initialization
	 *            fails.
	 * @param file
	 *            Containing the bundlefile that is used to initialize the terminal.
	 */
	void onAddDeviceCompletedError(Terminal terminal, InitDeviceError error, ComputopServerStatus status,
			MemoryFile file);

	/**
	 * This callback method is called right after the connection has been established but before
	 * initializing the terminal.
	 * This can be used to display a progress indicator to the user while the initialization runs.
	 * <p>Either {@link #onAddDeviceSuccess(Terminal)} or {@link #onAddDeviceCompletedError(Terminal, InitDeviceError, ComputopServerStatus, MemoryFile)} will be called next</p>
	 */
	void onDeviceConnected();
}
