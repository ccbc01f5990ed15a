/*
 * Lists the error categories that the payment code can report, from app registration, Bluetooth,
 * configuration and network failures to remote key loading steps. GenericUnknownError covers cases
 * that fit no other constant.
 */
package de.raltenia.payment;

public enum ErrorKind {
    AppRegistrationBadCredentials,
    AppRegistrationError,
    AppRegistrationNetworkProblem,
    BluetoothConnectionError,
    BluetoothDisabled,
    Cancelled,
    ComputopRklError,
    IncompletePayment,
    InvalidCurrency,
    InvalideTerminal,
    InvalidMerchant,
    LoadConfigFailed,
    NetworkError,
    RemoteKeyLoadingCopyError,
    RemoteKeyLoadingFailedToInstallDukptKey,
    RemoteKeyLoadingFailedToInstallDukptSerial,
    RemoteKeyLoadingFailedToLoadRSAKey,
    RemoteKeyLoadingFailedToValidateTransportKey,
    RemoteKeyLoadingFileMissing,
    RemoteKeyLoadingHsmCertFailedToValidate,
    RemoteKeyLoadingInternalError,
    StoreConfigFailed,
    TerminalIdentifyError,
    UpdateError,
    VerifyConfigFailed,
    ErrorLoadingExtendedShelf,
    NoTerminalSupportForMke,
    GenericUnknownError;
}
