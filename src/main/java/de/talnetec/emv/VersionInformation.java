/*
 * Carries a version identifier and a version number as an immutable pair that Android can pass
 * between components as a Parcelable.
 */
package de.talnetec.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInformation implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor, identifier first
        // and then number; otherwise the two fields come back swapped.
        out.writeString(mVersionIdentifier);
        out.writeString(mVersionNumber);
    }

    /**
     * Android uses this creator to rebuild instances through the private Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<VersionInformation> CREATOR = new Parcelable.Creator<VersionInformation >() {
        public VersionInformation createFromParcel(Parcel in) {
            return new VersionInformation (in);
        }

        public VersionInformation [] newArray(int size) {
            return new VersionInformation [size];
        }
    };

    // constructor that takes a Parcel and gives you an object populated with its values
    private VersionInformation (Parcel in) {
        mVersionIdentifier = in.readString();
        mVersionNumber = in.readString();
    }
	
	private final String mVersionIdentifier;
	private final String mVersionNumber;
	
	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(mVersionIdentifier)
          .append("Number: ").append(mVersionNumber);
        return sb.toString();
    }

}
