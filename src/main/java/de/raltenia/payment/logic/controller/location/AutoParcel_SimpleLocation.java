/*
 * Immutable value holding a latitude, a longitude and a mock flag behind the SimpleLocation type,
 * with value-based equals and hashCode and Parcel support. writeToParcel and the Parcel
 * constructor must handle the three fields in the same order, because Parcel values are read back
 * by position and not by name.
 */
package de.raltenia.payment.logic.controller.location;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_SimpleLocation extends SimpleLocation {

    /**
     * Rebuilds instances from a Parcel through the private constructor; the array factory types
     * its arrays as the abstract SimpleLocation so the creator serves that type.
     */
    public static final Parcelable.Creator<SimpleLocation> CREATOR = new Parcelable.Creator<SimpleLocation>() {
        @Override
        public SimpleLocation createFromParcel(Parcel in) {
            return new AutoParcel_SimpleLocation(in);
        }

        @Override
        public SimpleLocation[] newArray(int size) {
            return new SimpleLocation[size];
        }
    };

    private final double latitude;
    private final double longitude;
    private final boolean isMockLocation;

    AutoParcel_SimpleLocation(double latitude, double longitude, boolean isMockLocation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.isMockLocation = isMockLocation;
    }

    @Override
    public double latitude() {
        return latitude;
    }

    @Override
    public double longitude() {
        return longitude;
    }

    @Override
    public boolean isMockLocation() {
        return isMockLocation;
    }

    @Override
    public String toString() {
        return "SimpleLocation{"
                + "latitude=" + latitude
                + ", longitude=" + longitude
                + ", isMockLocation=" + isMockLocation
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (o != this) {
            if (o instanceof SimpleLocation) {
                SimpleLocation that = (SimpleLocation) o;
                // Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0
                // differ, which matches the hashCode below; equality holds against any
                // SimpleLocation, not only this class.
                if (!(Double.doubleToLongBits(this.latitude) == Double
                        .doubleToLongBits(that.latitude())
                        && Double.doubleToLongBits(this.longitude) == Double
                                .doubleToLongBits(that.longitude())
                        && this.isMockLocation == that.isMockLocation())) {
                    z = false;
                }
            } else {
                z = false;
            }
        }
        return z;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each double is folded to an int by XOR-ing its high and low 32 bits, as Double.hashCode
        // does, and mixed into the running value by multiplying by 1000003; the boolean adds 1231
        // or 1237, the values Boolean.hashCode uses.
        h = (h * 1000003) ^ ((int) ((Double.doubleToLongBits(this.latitude) >>> 32) ^ Double
                .doubleToLongBits(this.latitude)));
        h = ((int) (h * 1000003)) ^ ((int) ((Double.doubleToLongBits(this.longitude) >>> 32) ^ Double
                .doubleToLongBits(this.longitude)));
        return (h * 1000003) ^ (this.isMockLocation ? 1231 : 1237);
    }

    private AutoParcel_SimpleLocation(Parcel in) {
        // Reads the boxed values back in the order writeToParcel wrote them and unboxes them
        // through the this(...) call.
        this((Double) in.readValue(CL), (Double) in.readValue(CL), (Boolean) in
                .readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(isMockLocation);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents carry no file descriptors.
        return 0;
    }

    /**
     * Class loader handed to readValue; it is only used once class initialisation is complete, so
     * its position after CREATOR does not matter.
     */
    private static final ClassLoader CL = AutoParcel_SimpleLocation.class.getClassLoader();
}
