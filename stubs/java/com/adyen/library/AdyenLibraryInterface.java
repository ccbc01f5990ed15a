// Stand-in for the payment terminal SDK's AdyenLibraryInterface (com.adyen.library), an SDK no
// registry serves: the calls the app makes on the terminal library. LibraryReal implements it.
package com.adyen.library;

import com.adyen.library.callbacks.GratuityListener;
import com.adyen.library.callbacks.PinDigitEnteredListener;
import com.adyen.library.callbacks.PrintReceiptListener;
import com.adyen.library.callbacks.SignatureListener;
import com.adyen.library.exceptions.AlreadyAddingDeviceException;
import com.adyen.library.exceptions.AlreadyProcessingTransactionException;
import com.adyen.library.exceptions.AlreadyRegisteringAppException;
import com.adyen.library.exceptions.AppAlreadyRegisteredException;
import com.adyen.library.exceptions.AppNotRegisteredException;
import com.adyen.library.exceptions.DeviceAlreadyAddedException;
import com.adyen.library.exceptions.InvalidRequestException;
import com.adyen.library.exceptions.InvalidTransactionRequestException;
import com.adyen.library.exceptions.NoDefaultDeviceException;
import com.adyen.library.exceptions.NotAddingDeviceException;
import com.adyen.library.exceptions.NotProcessingTransactionException;
import com.adyen.library.exceptions.UnknownDeviceIdException;

import java.io.IOException;
import java.util.List;

public interface AdyenLibraryInterface {

    // app registration
    void registerApp(String merchantCode, String userName, String password, RegistrationCompleteListener listener)
            throws AppAlreadyRegisteredException, AlreadyRegisteringAppException, InvalidRequestException;

    void unRegisterApp() throws AppNotRegisteredException;

    boolean isAppRegistered();

    List<String> getCurrencies() throws AppNotRegisteredException;

    // devices
    void addDevice(AddDeviceListener listener, DeviceInfo deviceInfo)
            throws DeviceAlreadyAddedException, AlreadyAddingDeviceException, AppNotRegisteredException;

    void cancelAddDevice() throws NotAddingDeviceException;

    void getTerminalIdentity(AddDeviceListener listener, DeviceInfo deviceInfo, boolean synchronizeAction, boolean synchronizeDevice);

    List<DeviceInfo> getDeviceList();

    void removeDevice(DeviceInfo deviceInfo) throws UnknownDeviceIdException;

    DeviceInfo getDefaultDeviceInfo() throws NoDefaultDeviceException;

    void setDefaultDeviceInfo(DeviceInfo deviceInfo) throws UnknownDeviceIdException;

    void connectDevice(DeviceInfo deviceInfo, boolean makeDefault, boolean force) throws UnknownDeviceIdException, IOException;

    boolean isConnected();

    void enableEagerConnection();

    void disableEagerConnection();

    boolean isEagerConnectionEnabled();

    void startLingerTimeout(long millis);

    void cancelLingerTimeout();

    // transactions
    void initiateTransaction(TransactionRequest request, TransactionListener listener)
            throws NoDefaultDeviceException, IOException, InvalidTransactionRequestException, AlreadyProcessingTransactionException;

    void cancelTransaction() throws NotProcessingTransactionException;

    void setGratuityListener(GratuityListener listener);

    void setPinDigitEnteredListener(PinDigitEnteredListener listener);

    void setPrintReceiptListener(PrintReceiptListener listener);

    void setSignatureListener(SignatureListener listener);
}
