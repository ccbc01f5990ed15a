package de.raltenia.payment.communication.httpclient;

import android.content.res.Resources;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The Apache HTTP client of the command stack. Plain http and https with the platform's trust
 * come from {@link DefaultHttpClient}'s own scheme registry.
 */
public class TalnetecHttpClient extends DefaultHttpClient {

    /**
     * Same limits as the OkHttp clients of the Retrofit stack: 30 s to connect, 30 s per read.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * @param resources the caller's resources; this client needs nothing from them
     */
    public TalnetecHttpClient(Resources resources, HttpParams params) {
        super(params);
    }

    /**
     * A new parameter set on each call: HTTP/1.1, UTF-8 content, 30 s connect and read timeouts.
     */
    public static HttpParams getDefaultHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        return params;
    }
}
