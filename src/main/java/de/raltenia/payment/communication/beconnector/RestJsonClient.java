/*
 * Builds and sends HTTP GET and POST requests through an Apache DefaultHttpClient, with a fixed
 * set of device and app headers plus per-request credentials. Callers first build up state
 * (multipart parts, a JSON string entity, extra headers, credential providers) and then call
 * executeGet or executePost. Both of these run setAuthParams before building the request.
 * Credential providers answer through a listener that can register basic-auth scopes on the
 * client, add multipart parts or add an Authorization header. String parts are also kept in
 * mParams, which executeGet turns into the query string.
 */
package de.raltenia.payment.communication.beconnector;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.communication.httpclient.TalnetecHttpClient;
import de.raltenia.payment.util.ApplicationInformationHelper;
import de.raltenia.payment.util.NetworkInformationHelper;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RestJsonClient {

	private static final String LOG_TAG = RestJsonClient.class.getSimpleName();
	
	/**
	 * Every provider is asked again on each request; null providers are never stored.
	 */
	private final List<CredentialsProvider> mCredentialProviders = new ArrayList<CredentialsProvider>();
	/**
	 * Copied onto each request in insertion order with addHeader, which appends, so repeated calls
	 * such as addLocationHeader send the header more than once.
	 */
	private final List<Pair<String, String>> mHeaders = new ArrayList<Pair<String, String>>();
	/**
	 * The basic-auth store lives on this client, so swapping it through setHttpClient drops every
	 * registered scope until the next setAuthParams runs.
	 */
	private DefaultHttpClient mHttpClient = new DefaultHttpClient(TalnetecHttpClient.getDefaultHttpParams());
	/**
	 * Holds only string parts, not byte parts, because it exists to build the GET query string.
	 */
	private final List<Pair<String, String>> mParams = new ArrayList<Pair<String, String>>();
	
	/**
	 * Created on the first part; executePost sends it in preference to jsonEntity.
	 */
	private MultipartEntity multipartEntity;
	private StringEntity jsonEntity;
	/**
	 * Becomes true after the first setAuthParams, so entity and token credentials from the
	 * listener are added only once per instance.
	 */
	private boolean mListenerCredentialsAdded;
	
	/**
	 * Extracts the host (with port, if given) from a URL.
	 */
	public static String getHost(String url) {
		String host = "";
		if(url != null && url.length() != 0) {
			int doubleslash = url.indexOf("//");
			if (doubleslash == -1) {
				doubleslash = 0;
			} else {
				doubleslash += 2;
			}
		
			int end = url.indexOf('/', doubleslash);
			end = end >= 0 ? end : url.length();
			host = url.substring(doubleslash, end);
		}
		return host;
	}
	
	/**
	 * Converts the display size from pixels to density-independent units. For example 1080x1920 px
	 * at density 3.0 gives 360.0x640.0.
	 */
	private Pair<Float, Float> getScreenSizeInDP()
	{
		TalnetecApplication app = TalnetecApplication.getInstance();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
	    int widthPixels = metrics.widthPixels;
	    int heightPixels = metrics.heightPixels;

	    float scaleFactor = metrics.density;

	    float widthDp = widthPixels / scaleFactor;
	    float heightDp = heightPixels / scaleFactor;

	    Float width = widthDp;
	    Float height = heightDp;
	    
	    return new Pair<Float, Float>(width, height); 
	}
	
	public RestJsonClient(CredentialsProvider credentials, ApplicationInformationHelper appinfHelper, NetworkInformationHelper netinfHelper) {
		addCredentials(credentials);
		
		// The User-Agent and version headers need both helpers; every other header below is always
		// added.
		if(appinfHelper != null && netinfHelper != null) {
			String userAgent = netinfHelper.getDefaultUserAgent();
			String versionCodeName = appinfHelper.getVersionString();
			String apiVersion = appinfHelper.getApiVersionString();
			mHeaders.add(new Pair<String, String>("User-Agent", userAgent));
			mHeaders.add(new Pair<String, String>("X-App-Version", versionCodeName));
			mHeaders.add(new Pair<String, String>("X-Api-Version", apiVersion));
		}
		
		// Only the language code is sent, e.g. "de", with no region.
		String acceptLanguage = Locale.getDefault().getLanguage();
        Log.d(LOG_TAG, "Accept-Language: " + acceptLanguage);
		
		String deviceModel = Build.MANUFACTURER + "/" + Build.MODEL;
		
		Pair<Float, Float> dpsize = getScreenSizeInDP();
		// Float.toString keeps the fraction, so the header reads like "360.0x640.0".
		String screenSize = String.valueOf(dpsize.first) + "x" + String.valueOf(dpsize.second);
		
		mHeaders.add(new Pair<String, String>("Accept-Language", acceptLanguage));
        mHeaders.add(new Pair<String, String>("X-Device", deviceModel));
        mHeaders.add(new Pair<String, String>("X-Device-Os", "Android"));
        mHeaders.add(new Pair<String, String>("X-Device-Model", deviceModel));
        mHeaders.add(new Pair<String, String>("X-Resolution", screenSize));
        
		mHeaders.add(new Pair<String, String>("Accept", "application/json"));

	}
	
	public void addCredentials(CredentialsProvider credentials) {
		if(credentials != null)
			mCredentialProviders.add(credentials);
	}
	
	/**
	 * Null or empty bytes add no part, but the multipart entity is still created, so executePost
	 * will then send it instead of any JSON entity.
	 */
	public void addEntityPart(String name, byte[] entitypart, String contenttype, String fileName) {
		Log.d(LOG_TAG, "addEntityPart(filename): " + name + " -> " + fileName);
		
		if(multipartEntity == null)
			multipartEntity = new MultipartEntity();	
		
		if(entitypart != null && entitypart.length > 0)
			multipartEntity.addPart(name, new ByteArrayBody(entitypart, contenttype, fileName));	
	}

	public void addEntityPart(String name, String value) throws UnsupportedEncodingException {
		// values may carry credentials, so only the key is logged
		Log.d(LOG_TAG, "addEntityPart(String): " + name);
		
		// A null value is skipped completely and creates no entity.
		if(value != null) {
			if(multipartEntity == null)
				multipartEntity = new MultipartEntity();	
			
			mParams.add(new Pair<String, String>(name, value));
			multipartEntity.addPart(name, new StringBody(value, Charset.forName("UTF-8")));
		}
		
	}
	
	/**
	 * Reached only from the token callback in setAuthParams.
	 */
	private void addHeaderParam(String key, String value) {
		// values may carry tokens, so only the key is logged
		Log.d(LOG_TAG, "addHeaderParam(String): " + key);
        mHeaders.add(new Pair<String, String>(key, value)); 
	}
	
	/**
	 * Adds the given coordinates as a header to each request.
	 */
	public void addLocationHeader(double latitude, double longitude) {
		// For example 52.5 and 13.4 give "52.5, 13.4"; each call appends another header.
		mHeaders.add(new Pair<String, String>("X-Coordinates", latitude + ", " + longitude));
	}
	
	public HttpResponse executeGet(final String url) throws IOException {
		Log.d(LOG_TAG, "url: " + url);
		setAuthParams();

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Pair<String, String> param : mParams)
			qparams.add(new BasicNameValuePair(param.first, param.second));
		// The "?" is always appended, so with no parameters the URL ends in "?". The multipart and
		// JSON entities are never sent with GET.
		String getURL = url + "?"
				+ URLEncodedUtils.format(qparams, "UTF-8");

		// the query may carry credentials, so it is not logged
		Log.v(LOG_TAG, "get " + url);

		HttpGet httpget = new HttpGet(getURL);
		for (Pair<String, String> header : mHeaders)
			httpget.addHeader(header.first, header.second);

		return mHttpClient.execute(httpget);
	}
	
	public HttpResponse executePost(final String url) throws IOException {
		Log.d(LOG_TAG, "url: " + url);
		setAuthParams();

		HttpPost httppost = new HttpPost(url);
		for (Pair<String, String> header : mHeaders) {
			httppost.addHeader(header.first, header.second);
		}

        // With neither entity set, the POST goes out without a body.
        if (multipartEntity != null) {
            httppost.setEntity(multipartEntity);
        } else if (jsonEntity != null) {
            httppost.setEntity(jsonEntity);
        }
        
		return mHttpClient.execute(httppost);
	}
	
	/**
	 * Runs before every request. Only the basic-auth store is cleared. Parts and headers added
	 * through the listener stay in the lists and are added only on the first request.
	 */
	private void setAuthParams() {
		// remove all current authentications, so they dont mix up
		mHttpClient.getCredentialsProvider().clear();

		// The basic-auth callback is not guarded by mListenerCredentialsAdded because the store
		// was just cleared and must be filled again on every request. The other two callbacks are
		// guarded because the lists they fill persist, and a second request would otherwise
		// duplicate those parts and headers.
		CredentialsProvider.CredentialsListener listener = new CredentialsProvider.CredentialsListener() {
			@Override
			public void onBasicAuthCredentials(String reqUrl,
					String username, String password) {
				mHttpClient
						.getCredentialsProvider()
						.setCredentials(
								new AuthScope(getHost(reqUrl), AuthScope.ANY_PORT),
								new UsernamePasswordCredentials(username,
										password));
			}

			@Override
			public void onEntityCredentials(Map<String, String> entityParts) {
				if (mListenerCredentialsAdded)
					return;
				for (Map.Entry<String, String> entityPart : entityParts.entrySet()) {
					// If encoding fails, that one part is silently left out and the remaining
					// entries are still added.
					try {
						addEntityPart(entityPart.getKey(),
								entityPart.getValue());
					} catch (UnsupportedEncodingException e) {
					}
				}
			}

			@Override
			public void onTokenCredentials(String token) {
				if (mListenerCredentialsAdded)
					return;
				addHeaderParam("Authorization", "Talnetec " + token);
			}
		};

		for (CredentialsProvider prov : mCredentialProviders) {
		    prov.getCredentials(listener);
		}
		// Providers added after the first request still get basic-auth callbacks, but their entity
		// and token callbacks are ignored.
		mListenerCredentialsAdded = true;
		
		// Basic auth credentials for the conny staging host
		String conny_url = TalnetecApplication.getInstance().getString(R.string.connyUrl);
		String conny_password = TalnetecApplication.getInstance().getString(R.string.connyStagingPassword);
		String conny_username = TalnetecApplication.getInstance().getString(R.string.connyStagingUsername);
		
		// This runs after the providers, so for an equal AuthScope it replaces any credentials a
		// provider set for the same host.
		mHttpClient.getCredentialsProvider().setCredentials(new AuthScope(getHost(conny_url), AuthScope.ANY_PORT), new UsernamePasswordCredentials(conny_username, conny_password));
	}
	
	public void setHttpClient(DefaultHttpClient httpClient) {
		mHttpClient = httpClient;
	}
	
	public void setStringEntity(String content) {
		Log.d(LOG_TAG, "addStringEntity(): -> " + content);
		if(content != null) {
			try {
				// The content type is set on the JSON entity itself. A null content leaves any
				// earlier JSON entity in place.
				jsonEntity = new StringEntity(content, "utf-8");
				jsonEntity.setContentType("application/json");
			} catch (UnsupportedEncodingException e) {
				// Rethrown unchecked, so callers of setStringEntity need not declare the
				// exception.
				throw new RuntimeException("Unsupported encoding: ", e);
			} 

		}
	}
}
