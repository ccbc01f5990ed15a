/*
 * Immutable, parcelable month-and-year value behind HistoryMonth. It compares both fields against
 * any HistoryMonth through its accessors and hashes them the same way. writeToParcel and the
 * Parcel constructor move month and then year as boxed Integers, so the two must keep the same
 * order.
 */
package de.raltenia.payment.ui.history.list;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_HistoryMonth extends HistoryMonth {
    /**
     * Restores instances from a Parcel and builds typed arrays for the Parcelable framework.
     */
    public static final Parcelable.Creator<HistoryMonth> CREATOR = new Parcelable.Creator<HistoryMonth>() {
        @Override
        public HistoryMonth createFromParcel(Parcel in) {
            return new AutoParcel_HistoryMonth(in);
        }

        @Override
        public HistoryMonth[] newArray(int size) {
            return new HistoryMonth[size];
        }
    };

    private static final ClassLoader CL = AutoParcel_HistoryMonth.class.getClassLoader();

    private final int month;
    private final int year;

    AutoParcel_HistoryMonth(
            int month,
            int year) {
        this.month = month;
        this.year = year;
    }

    @Override
    public int month() {
        return month;
    }

    @Override
    public int year() {
        return year;
    }

    @Override
    public String toString() {
        return "HistoryMonth{"
             + "month=" + month + ", "
             + "year=" + year
             + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        // Any HistoryMonth implementation can be equal, since the other side is read only through
        // month() and year().
        if (o instanceof HistoryMonth) {
            HistoryMonth that = (HistoryMonth) o;
            return (this.month == that.month())
                 && (this.year == that.year());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing. For month 3, 1 times
        // 1000003 is 1000003, and XOR 3 gives 1000000. The later multiplication may overflow, and
        // int arithmetic simply wraps.
        int h = 1;
        h *= 1000003;
        h ^= this.month;
        h *= 1000003;
        h ^= this.year;
        return h;
    }

    /**
     * readValue returns the boxed Integer that writeValue stored, and the reads must follow the
     * write order: month first, then year.
     */
    private AutoParcel_HistoryMonth(Parcel in) {
      this(
               ((Integer) in.readValue(CL)).intValue(),     // int month
               ((Integer) in.readValue(CL)).intValue());     // int year
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeValue(month);
      dest.writeValue(year);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
