/*
 * Chooses and builds the payment engine that matches a card reader's type, wiring in the
 * collaborators injected once into this shared factory. Results go through an
 * OnTransactionEngineCreatedListener rather than a return value. Demo and cash engines are
 * reported at once. The Miura engine is reported once its terminal library and Computop
 * configuration are found. An error kind is sent when configuration or Bluetooth is missing. For
 * the two Adyen reader types, the engine is built and given the listener. An unrecognised reader
 * type throws instead of calling the listener.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.google.common.base.Optional;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.injection.qualifier.ForApplication;
import de.raltenia.payment.logic.cardreader.CardReader;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.controller.TerminalDataController;
import de.raltenia.payment.logic.data.payment.AdyenPspConfigurationData;
import de.raltenia.payment.logic.data.payment.ComputopPspConfigurationData;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;
import de.raltenia.payment.logic.data.payment.PaymentType;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.talnetec.emv.library.TalnetecMiuraLibrary;
import de.talnetec.emv.library.TerminalLibraryInterface;
import de.talnetec.emv.library.exceptions.NoBluetoothException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, so every engine it builds shares the same collaborators.
 */
@Singleton
public class TransactionEngineFactory {

    private final EventTracker mEventTracker;
    private final LogoutController mLogoutController;
    private final RetrofitErrorDispatcher mRetrofitErrorDispatcher;
    private final CommandExecutor mCommandExecutor;
    private final TerminalDataController mTerminalDataController;
    private final PhpTalnetecBackendApiFacade mPhpBackendApiFacade;
    private final AdyenTerminalLibrary mAdyenTerminalLibrary;
    private final BluetoothDeviceBounder mBluetoothDeviceBounder;
    private final JavaTalnetecBackendApi mJavaTalnetecBackendApi;
    private final SessionDataController mSessionDataController;
    /**
     * The application context, used for resources, the telephony service and the Miura library;
     * unlike the other fields, it is not final.
     */
    private Context mContext;

    /**
     * The order of assignments below does not matter; each parameter goes straight into its own
     * field.
     */
    @Inject
    public TransactionEngineFactory(@ForApplication Context context, EventTracker eventTracker,
                                    LogoutController logoutController,
                                    RetrofitErrorDispatcher retrofitErrorDispatcher,
                                    CommandExecutor commandExecutor,
                                    TerminalDataController terminalDataController,
                                    PhpTalnetecBackendApiFacade phpBackendApiFacade,
                                    AdyenTerminalLibrary adyenTerminalLibrary,
                                    BluetoothDeviceBounder bluetoothDeviceBounder,
                                    JavaTalnetecBackendApi javaTalnetecBackendApi,
                                    SessionDataController sessionDataController) {
        mContext = context;
        mEventTracker = eventTracker;
        mLogoutController = logoutController;
        mRetrofitErrorDispatcher = retrofitErrorDispatcher;
        mCommandExecutor = commandExecutor;
        mPhpBackendApiFacade = phpBackendApiFacade;
        mTerminalDataController = terminalDataController;
        mAdyenTerminalLibrary = adyenTerminalLibrary;
        mBluetoothDeviceBounder = bluetoothDeviceBounder;
        mJavaTalnetecBackendApi = javaTalnetecBackendApi;
        mSessionDataController = sessionDataController;
    }

    /**
     * The outcome reaches creationListener; only the demo and cash branches fill the local engine
     * variable.
     */
    public void createTransactionEngine(CardReader reader,
                                        PaymentOptionsProvider paymentOptionsProvider,
                                        OnTransactionEngineCreatedListener
                                                creationListener) {
        CardReaderType cardReaderType = reader.getReaderType();

        // Stays null in the Adyen and Miura branches, which hand their engine over by other means.
        TransactionEngine transactionEngine = null;

        switch (cardReaderType) {
            // MKE readers ask for the Adyen configuration for the MOTO payment type, while the
            // ADYEN case below asks for CARD. Apart from that, both branches build the same engine
            // with the same collaborators.
            case ADYEN_MKE:
                Optional<AdyenPspConfigurationData> mkePspConfigurationData =
                        paymentOptionsProvider.getAdyenPspConfigurationData(PaymentType
                                .MOTO);
                // Without a configuration for this payment type, no engine is built and the
                // listener gets InvalideTerminal.
                if (!mkePspConfigurationData.isPresent()) {
                    creationListener.onError(ErrorKind.InvalideTerminal);
                } else {
                    // the engine reports itself to the creation listener
                    new AdyenTransactionEngine(mContext, mContext.getResources(),
                            (TelephonyManager) mContext.getSystemService(Context
                                    .TELEPHONY_SERVICE),
                            mEventTracker, mLogoutController,
                            mkePspConfigurationData.get(),
                            mCommandExecutor, mAdyenTerminalLibrary,
                            mPhpBackendApiFacade, mTerminalDataController,
                            creationListener,
                            mJavaTalnetecBackendApi, mSessionDataController);
                }
                break;
            case ADYEN:
                Optional<AdyenPspConfigurationData> adyenConfigData =
                        paymentOptionsProvider.getAdyenPspConfigurationData(PaymentType
                                .CARD);
                // Same check, for the CARD configuration.
                if (!adyenConfigData.isPresent()) {
                    creationListener.onError(ErrorKind.InvalideTerminal);
                } else {
                    // The telephony service is fetched from the application context on every
                    // creation and cast to TelephonyManager for the engine.
                    new AdyenTransactionEngine(mContext, mContext.getResources(),
                            (TelephonyManager) mContext.getSystemService(Context
                            .TELEPHONY_SERVICE),
                            mEventTracker, mLogoutController, adyenConfigData.get(),
                            mCommandExecutor, mAdyenTerminalLibrary,
                            mPhpBackendApiFacade, mTerminalDataController,
                            creationListener,
                            mJavaTalnetecBackendApi, mSessionDataController);
                }
                break;
            case DEMO_PSP:
                // Demo and cash engines need no PSP configuration or terminal library, so they are
                // built and reported to the listener in the same call.
                transactionEngine = new DemoTransactionEngine(mPhpBackendApiFacade,
                        mContext.getResources(), mLogoutController, mEventTracker,
                        mRetrofitErrorDispatcher, mCommandExecutor);
                creationListener.onCreated(transactionEngine);
                break;
            case MIURA_CHIP:
                // Passes the injected fields as arguments; the helper works only with its
                // parameters.
                buildComputopTransactionEngine(
                        mContext,
                        mContext.getResources(),
                        mEventTracker,
                        mLogoutController,
                        mRetrofitErrorDispatcher,
                        mPhpBackendApiFacade,
                        mBluetoothDeviceBounder,
                        paymentOptionsProvider,
                        mCommandExecutor,
                        creationListener);
                break;
            case CASH_PSP:
                transactionEngine = new CashTransactionEngine(mPhpBackendApiFacade,
                        mContext.getResources(), mLogoutController, mEventTracker,
                        mCommandExecutor, mJavaTalnetecBackendApi, mSessionDataController);
                creationListener.onCreated(transactionEngine);
                break;
            default:
                // Reader types not listed above end here, so a new CardReaderType needs its own
                // case before it can be used.
                throw new IllegalArgumentException("Unknown reader type");
        }
    }

    /**
     * Builds a Computop engine for Miura readers and reports either it or an error to the
     * listener; nothing is returned.
     */
    private void buildComputopTransactionEngine(Context context, Resources resources,
                                                EventTracker eventTracker,
                                                LogoutController logoutController,
                                                RetrofitErrorDispatcher retrofitErrorDispatcher,
                                                PhpTalnetecBackendApiFacade phpBackendApiFacade,
                                                BluetoothDeviceBounder deviceBounder,
                                                PaymentOptionsProvider paymentOptionsProvider,
                                                CommandExecutor commandExecutor,
                                                OnTransactionEngineCreatedListener
                                                           creationListener) {
        try {
            // The library is fetched before the configuration is checked. So when Bluetooth is
            // unavailable, the listener gets BluetoothDisabled even if the Computop configuration
            // is also missing.
            TerminalLibraryInterface terminalLibrary =
                    TalnetecMiuraLibrary.getInstance(context);

            Optional<ComputopPspConfigurationData> pspConfigurationData = paymentOptionsProvider
                    .getComputopPSPConfigurationData();


            // Both the terminal library and the Computop configuration are needed; a missing
            // configuration results in InvalideTerminal.
            if (pspConfigurationData.isPresent()) {
                ComputopTransactionEngine computopTransactionEngine =
                        new ComputopTransactionEngine(resources, eventTracker, logoutController,
                                retrofitErrorDispatcher, phpBackendApiFacade, deviceBounder,
                                terminalLibrary,
                                commandExecutor,
                                pspConfigurationData.get());
                creationListener.onCreated(computopTransactionEngine);
            } else {
                creationListener.onError(ErrorKind.InvalideTerminal);
                return;
            }


        } catch (NoBluetoothException e) {
            // A NoBluetoothException raised anywhere in the try block is reported as
            // BluetoothDisabled.
            creationListener.onError(ErrorKind.BluetoothDisabled);
            return;
        }
    }

    /**
     * In the demo, cash and Miura branches, exactly one of onCreated or onError is called per
     * request. In the Adyen branches the engine receives this listener instead, and onProgress is
     * never called by this factory.
     */
    public interface OnTransactionEngineCreatedListener {
        void onCreated(TransactionEngine transactionEngine);

        void onError(ErrorKind errorKind);

        void onProgress(String title, String message);
    }
}
