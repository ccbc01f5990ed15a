package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The paying customer of a purchase: the signature captured on the device (PNG bytes, sent with
 * the transaction update) and the URL under which the backend keeps it.
 */
public class Customer implements Parcelable {

    private byte[] mSignature;
    private String mSignatureUrl;

    public Customer() {
    }

    /**
     * Reads in the order writeToParcel writes: signature, then signature URL.
     */
    protected Customer(Parcel in) {
        mSignature = in.createByteArray();
        mSignatureUrl = in.readString();
    }

    /**
     * The stored array itself, or null when there is no signature.
     */
    public byte[] getSignature() {
        return mSignature;
    }

    public void setSignature(byte[] signature) {
        mSignature = signature;
    }

    public void setSignatureUrl(String signatureUrl) {
        mSignatureUrl = signatureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null signature is written as null and read back as null.
        dest.writeByteArray(mSignature);
        dest.writeString(mSignatureUrl);
    }

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public String toString() {
        return "Customer{signature=" + (mSignature == null ? "none" : mSignature.length + " bytes")
                + ", signatureUrl=" + mSignatureUrl + '}';
    }
}
