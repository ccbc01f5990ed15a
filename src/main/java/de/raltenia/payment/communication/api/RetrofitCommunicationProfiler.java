/*
 * Retrofit profiler that reports every call's URL, method and duration as a "TurnAroundTime"
 * event.
 */
package de.raltenia.payment.communication.api;

import de.raltenia.payment.communication.tracking.EventTracker;

import java.util.HashMap;
import java.util.Map;

import retrofit.Profiler;

public class RetrofitCommunicationProfiler implements Profiler {

    private EventTracker mEventTracker;

    public RetrofitCommunicationProfiler(EventTracker eventTracker) {
        mEventTracker = eventTracker;
    }

    @Override
    public Object beforeCall() {
        // No per-call state is needed, so afterCall ignores beforeCallData.
        return null;
    }

    @Override
    public void afterCall(RequestInformation requestInfo, long elapsedTime, int statusCode, Object beforeCallData) {

        Map<String, String> data = new HashMap<String, String>();
        data.put("request_url", requestInfo.getBaseUrl() + requestInfo.getRelativePath());
        data.put("method", requestInfo.getMethod());
        // Milliseconds become seconds with five decimals and grouping in the default locale; for
        // example, 1234 ms gives "1.23400". The status code is not recorded.
        String elapsedSeconds = String.format("%1$,.5f", (elapsedTime / 1000.0d));
        data.put("time_interval", elapsedSeconds);
        mEventTracker.trackEvent("TurnAroundTime", data);
    }

}
