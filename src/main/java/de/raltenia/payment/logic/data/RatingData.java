/*
 * Immutable pair of an app version and a counter; incrementCounter and resetCounter return new
 * instances that keep the version and set the counter to counter + 1 or to 0. equals compares the
 * counter and, null-safely, the version, and hashCode agrees with it: a null version with counter
 * 3 hashes to 31 * 0 + 3 = 3.
 */
package de.raltenia.payment.logic.data;

public class RatingData {
    private final String mAppVersion;
    private final int mCounter;

    private RatingData(String appVersion, int counter) {
        mAppVersion = appVersion;
        mCounter = counter;
    }

    public static RatingData create(String appVersion, int counter) {
        return new RatingData(appVersion, counter);
    }

    public static RatingData incrementCounter(RatingData ratingData) {
        return new RatingData(ratingData.mAppVersion, ratingData.mCounter + 1);
    }

    public static RatingData resetCounter(RatingData ratingData) {
        return new RatingData(ratingData.mAppVersion, 0);
    }

    public int getCounter() {
        return mCounter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RatingData that = (RatingData) o;

        if (mCounter != that.mCounter) return false;
        return !(mAppVersion != null ? !mAppVersion.equals(that.mAppVersion) : that.mAppVersion !=
                null);

    }

    @Override
    public int hashCode() {
        int result = mAppVersion != null ? mAppVersion.hashCode() : 0;
        result = 31 * result + mCounter;
        return result;
    }
}
