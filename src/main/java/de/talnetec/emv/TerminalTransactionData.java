/*
 * Holds the data of one card payment as a mutable bean: terminal and card application details,
 * amount, currency, date and time, EMV and encrypted track data, and the chosen cardholder
 * verification method. Each field is set and read through plain accessors with no checks, so
 * values are stored exactly as callers supply them.
 */
package de.talnetec.emv;

public class TerminalTransactionData {

    private String mTerminalId;
    /**
     * Byte arrays are stored and returned as the same references, so changing an array after
     * setting it changes what this object holds.
     */
    private byte[] mEmvData;
    private byte[] mEmvDataOnline;
    private String mEncryptedTrackData;
    private String mKeySerial;
    private String mAid;
    private String authCode;
    /**
     * Stored as a long with no sign or range check.
     */
    private long mAmountInCents;
    private String mCurrency;
    private String mCountryCode;
    private String mTransactionDate;
    private String mTransactionTime;

    private long mTimestamp;
    private String applicationLabel;
    private String applicationName;
    /**
     * -1 means no verification method has been set; any other value is used as an ordinal index
     * into CardHolderVerificationMethod.
     */
    private int cvm = -1;
    private String dedicatedFileName;
    private String effectiveDate;
    private String expiryDate;
    private String issuerIdentificationNumber;
    private String maskedPan;
    private String pinDataName;
    private String pinKsnName;
    private String sequenceNumber;

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * The -1 check runs before indexing, so the sentinel never reaches values(): 0 gives FAIL, 6
     * gives SIGNATURE and -1 gives UNINITIALIZED. Any value outside 0 to 8 makes the array lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    public CardHolderVerificationMethod getCvm() {
        return cvm != -1 ? CardHolderVerificationMethod.values()[cvm] : CardHolderVerificationMethod.UNINITIALIZED;
    }

    /**
     * The raw ordinal is not validated here, so a bad value only fails later, when getCvm is
     * called.
     */
    public void setCvm(int cvm) {
        this.cvm = cvm;
    }

    public String getDedicatedFileName() {
        return dedicatedFileName;
    }

    public void setDedicatedFileName(String dedicatedFileName) {
        this.dedicatedFileName = dedicatedFileName;
    }

    public String getIssuerIdentificationNumber() {
        return issuerIdentificationNumber;
    }

    public void setIssuerIdentificationNumber(String issuerIdentificationNumber) {
        this.issuerIdentificationNumber = issuerIdentificationNumber;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getPinDataName() {
        return pinDataName;
    }

    public void setPinDataName(String pinDataName) {
        this.pinDataName = pinDataName;
    }

    public String getPinKsnName() {
        return pinKsnName;
    }

    public void setPinKsnName(String pinKsnName) {
        this.pinKsnName = pinKsnName;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Order matters because getCvm resolves stored integers by ordinal; reordering or inserting
     * constants changes what existing cvm values mean.
     */
    public enum CardHolderVerificationMethod {
        FAIL(""),
        PIN_OFFLINE_PLAINTEXT("chippin"),
        PIN_ONLINE_ENCIPHRED("chippin"),
        PIN_OFFLINE_PLAINTEXT_SIGNATURE("chippin"),
        PIN_OFFLINE_ENCIPHERED("chippin"),
        PIN_OFFLINE_ENCIPHERED_SIGNATURE("chippin"),
        SIGNATURE("swipe"),
        NO_CVM(""),
        UNINITIALIZED("");

        /**
         * Each constant carries a receipt string. The five PIN variants share one value, and
         * SIGNATURE has its own.
         */
        private final String receiptValue;

        CardHolderVerificationMethod(String receiptValue){
            this.receiptValue = receiptValue;

        }

    }


    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }


    public String getTerminalId(){
        return mTerminalId;
    }
    public void setTerminalId(String terminalId){
        this.mTerminalId = terminalId;
    }

    public long getAmountInCents() {
        return mAmountInCents;
    }

    public void setAmountInCents(long amountInCents) {
        this.mAmountInCents = amountInCents;
    }

    public long getTimestamp(){
        return mTimestamp;
    }

    public void setTimestamp(long timestamp){
        this.mTimestamp = timestamp;
    }

    public byte[] getEmvData() {
        return mEmvData;
    }

    public void setEmvData(byte[] emvData){
        this.mEmvData = emvData;
    }

    public byte[] getEmvDataOnline() {
        return mEmvDataOnline;
    }

    public void setEmvDataOnline(byte[] emvDataOnline) {
        this.mEmvDataOnline = emvDataOnline;
    }

    public String getAid() {
        return mAid;
    }

    public void setAid(String aid) {
        this.mAid = aid;
    }

    public String getTransactionDate(){
        return mTransactionDate;
    }

    public void setTransactionDate(String transactionDate){
        this.mTransactionDate = transactionDate;
    }

    public String getTransactionTime(){
        return mTransactionTime;
    }

    public void setTransactionTime(String transactionTime){
        this.mTransactionTime = transactionTime;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getEncryptedTrackData() {
        return mEncryptedTrackData;
    }

    public void setEncryptedTrackData(String encryptedTrackData) {
        this.mEncryptedTrackData = encryptedTrackData;
    }

    public String getKeySerial() {
        return mKeySerial;
    }

    public void setKeySerial(String keySerial) {
        this.mKeySerial = keySerial;
    }

}
