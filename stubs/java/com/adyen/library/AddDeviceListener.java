// Stand-in for the payment terminal SDK's AddDeviceListener (com.adyen.library), an SDK no
// registry serves: how the stand-in library reports adding or identifying a terminal.
package com.adyen.library;

public interface AddDeviceListener {

    enum CompletedStatus {
        OK,
        TIMEOUT,
        ERROR_IDENTIFY,
        ERROR_REGISTER,
        ERROR_SYNCACTION,
        ERROR_SYNCDEVICE,
        ERROR_VERIFY,
        ERROR_NONETWORK,
        ERROR_NOROUTE
    }

    enum ProcessStatus {
        CONNECTING,
        IDENTIFYING,
        REGISTERING,
        SYNCHRONIZING
    }

    void onAddDeviceComplete(CompletedStatus status, String message, DeviceData device);

    void onProgress(ProcessStatus status, String message);
}
