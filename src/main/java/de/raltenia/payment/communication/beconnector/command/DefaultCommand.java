/*
 * Serves as the base for backend commands. Each instance owns a RestJsonClient and a Gson that has
 * a deserializer for PSP configuration data. Subclasses fill the request with the helper methods
 * (card, terminal and purchase fields, or a JSON body) and then call execute. execute installs a
 * fresh TalnetecHttpClient, adds a location header and token credentials, picks GET or POST
 * through useGetMethod, and parses the body into getResultContentType before handing it to
 * createResult with the status line. Failures are turned into error Results by exception type
 * instead of being thrown.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.raltenia.payment.DebugUtil;
import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.commons.AmountFormatHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.TalnetecConstants;
import de.raltenia.payment.communication.beconnector.RestJsonClient;
import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.communication.beconnector.credentials.MerchantTokenCredentials;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.httpclient.TalnetecHttpClient;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.injection.ParseModule;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.cards.CardScheme;
import de.raltenia.payment.logic.data.Customer;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.payment.OldPsp;
import de.raltenia.payment.logic.data.payment.PspConfigurationData;
import de.raltenia.payment.logic.data.payment.PspConfigurationDataDeserializer;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.logic.transaction.AdyenUtils;
import de.raltenia.payment.util.ApplicationInformationHelper;
import de.raltenia.payment.util.NetworkInformationHelper;
import de.raltenia.payment.util.NetworkUtils;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public abstract class DefaultCommand<ResultData, ResponseContent> extends Command<ResultData> {

    protected static final String LOG_TAG = DefaultCommand.class.getSimpleName();
	
    /**
     * Parts and headers build up in this client across helper calls, and execute sends whatever
     * has built up.
     */
    protected RestJsonClient mAction;
    
    private Gson mGson;
    
    /**
     * Runs from the constructor. If package information cannot be read, the client is built
     * without helpers, and its requests then lack the User-Agent and version headers.
     */
    protected void injectMembers(CredentialsProvider credentials) {
        GsonBuilder gsonBuilder = new ParseModule()
        .createDefaultGsonBuilder();
gsonBuilder.registerTypeAdapter(PspConfigurationData.class, new PspConfigurationDataDeserializer());
mGson = gsonBuilder.create();
        
        try {
			ApplicationInformationHelper applicationInformationHelper = injectAppInfoHelper();
			NetworkInformationHelper networkInformationHelper = injectNetworkInfoHelper(applicationInformationHelper);
			mAction = new RestJsonClient(credentials, applicationInformationHelper, networkInformationHelper);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(LOG_TAG, ex.getMessage());
			mAction = new RestJsonClient(credentials, null, null);
		}
    };
	

	private ApplicationInformationHelper injectAppInfoHelper() throws PackageManager.NameNotFoundException {
		TalnetecApplication app = TalnetecApplication.getInstance();
		return new ApplicationInformationHelper(app);
	}
	
	private NetworkInformationHelper injectNetworkInfoHelper(ApplicationInformationHelper appinfoHelper) throws PackageManager.NameNotFoundException {
		return new NetworkInformationHelper(appinfoHelper);
	}

	
	/**
	 * No provider is registered at construction; execute adds token credentials later.
	 */
	public DefaultCommand() {
		this(null);
	}
	
	public DefaultCommand(CredentialsProvider credentials) {
		injectMembers(credentials);
	}
    
    protected void addCardData(CardData cardData, boolean update) {
        addCardDataWithoutAccount(cardData, update);
        if (cardData != null) {
            // The masked PAN is added after all other card fields under the key "account".
            addEntityPart("account", cardData.getMaskedPan());
        }
    }

    /** Adds card data for terminal payments without its account number.
     * 
     * @param cardData the data
     * @param update if false, the <code>type</code> is added. If true, it is not added.
     */
    protected void addCardDataWithoutAccount(CardData cardData, boolean update) {
        // The type is sent even when cardData is null, and getPaymentType then yields "UN".
        if (!update) {
            String paymentType = getPaymentType(cardData);
            addEntityPart("type", paymentType);
        }
        if (cardData != null) {
            if (cardData.getAid().isPresent()) {
                addEntityPart("aid", cardData.getAid().get());
            }
            if (cardData.getApplicationLabel().isPresent()) {
                addEntityPart("application_label", cardData.getApplicationLabel().get());
            }
            if (cardData.getApplicationPreferredName().isPresent()) {
                addEntityPart("application_preferred_name", cardData.getApplicationPreferredName().get());
            }
            // A null issuer number is dropped by the client, which skips null string values.
            addEntityPart("iin", cardData.getIsserIdentificationNumber());
            if (cardData.getPanSeq().isPresent()) {
                addEntityPart("pan_seq",  cardData.getPanSeq().get());
            }
            if (cardData.getExpireMonth().isPresent() && cardData.getExpireYear().isPresent()) {
                // Encoded as two-digit year then month, e.g. year 2025 and month 3 give "2503".
                String expiry = String.format(Locale.US, "%02d%02d", cardData.getExpireYear().get() - 2000, cardData.getExpireMonth().get());
                addEntityPart("expiry", expiry);
            }
            // A month of zero or less means there is no effective date. Otherwise it uses the same
            // YYMM form, e.g. 2021 and 7 give "2107".
            if (cardData.getEffectiveMonth() > 0) {
                String effective = String.format(Locale.US, "%02d%02d", cardData.getEffectiveYear() - 2000, cardData.getEffectiveMonth());
                addEntityPart("issue_date", effective);
            }
            if (cardData.getPosEntryMode() != null) {
                addEntityPart("icc", cardData.getPosEntryMode().getAsString());
            }
            
            Optional<String> cardScheme = CardScheme.getCardSchemeName(cardData);
            if (cardScheme.isPresent()) {
            	// Lower-casing with Locale.US keeps the value the same whatever the device locale.
            	addEntityPart("card_scheme", cardScheme.get().toLowerCase(Locale.US));
            }
        }
    }

    protected void addEntityPart(String key, byte[] entitypart, String contenttype, String fileName) {
        mAction.addEntityPart(key, entitypart, contenttype, fileName);
    }

    protected void addEntityPart(String key, Optional<String> value) {
        // An absent value adds nothing.
        if (value.isPresent()) {
            try {
                mAction.addEntityPart(key, value.get());
            } catch (UnsupportedEncodingException e) {
                // Encoding failures become unchecked so that subclasses need not declare them.
                throw new IllegalArgumentException(e);
            }
        }
    }

    protected void addEntityPart(String key, String value) {
        try {
            mAction.addEntityPart(key, value);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected void addEntityPartIfNotEmpty(String key, String value) {
        // Unlike addEntityPart, this also drops empty strings, not only null ones.
        if (!Strings.isNullOrEmpty(value)) {
            addEntityPart(key, value);
        }
    }

    /**
     * terminalData must be non-null; addPurchase checks this before calling.
     */
    protected void addTerminalData(AdyenTerminalData terminalData) {
        String formattedTerminalId = AdyenUtils.getDeviceIdFromName(terminalData.friendlyName());
        addEntityPart("terminal_id", formattedTerminalId);
        addEntityPart("terminal_version", terminalData.terminalVersion());
        addEntityPart("vendor", "MIURA");
        addEntityPart("model", terminalData.getTerminalType().getAsString());
    }

    protected void addPurchase(Purchase parameter) {
        Customer customer = parameter.getCustomer();
        boolean hasPayments = parameter.hasPayments();
        
        // Only the first payment is sent. Without payments, only external_id and the customer and
        // item fields go out.
        if (hasPayments) {
            OldPayment payment = parameter.getFirstPayment();
            
            addEntityPart("payment_stub", payment.getPaymentStub());
            addEntityPart("psp_payment_id", payment.getPspPaymentId());
            addEntityPart("method", OldPayment.getPaymentMethodFromCvmAndEntryMode(payment));
            
            if (payment.getAmountTip().isPresent()) {
                String tipString = AmountFormatHelper.formatAmountWithTwoDecimals(payment.getAmountTip().get());
                addEntityPart("tip", tipString);
            }
            
            // The timeout and rejected flags cannot both be set for one payment.
            if (PaymentResult.ADYEN_TIMEOUT == payment.getCompletedStatus()) {
                addEntityPart("timeout", "1");
            } else if (PaymentResult.DECLINED == payment.getCompletedStatus() || PaymentResult.ERROR == payment.getCompletedStatus()) {
                addEntityPart("rejected", "1");
            }

            CardData cardData = payment.getCardData();
            OldPsp oldPsp = parameter.getFirstPayment().getOldPsp();
            
            if (cardData != null) {
                // update is true, so "type" is left out but "account" is still added.
                addCardData(cardData, true);

              
                // An approved payment with card data gets type plus ".CP", e.g. a debit card gives
                // "DD.CP". An unapproved Adyen payment gets ".DC" on ERROR and ".CP" otherwise. An
                // unapproved payment from any other PSP gets no pay_code.
                if (payment.getCompletedStatus() == PaymentResult.APPROVED) {
                	String paymentType = getPaymentType(cardData);
                    addEntityPart("pay_code", paymentType + ".CP");
                    if (parameter.getCardToken().isPresent()) {
                        addEntityPart("pi_hash", parameter.getCardToken().get());
                    }
                    
                } else if (OldPsp.Adyen == oldPsp) {
                	String paymentType = getPaymentType(cardData);
                	if (payment.getCompletedStatus() == PaymentResult.ERROR) {
                    	addEntityPart("pay_code", paymentType + ".DC");
                	} else {
                		addEntityPart("pay_code", paymentType + ".CP");
                	}
                }
            } else if (OldPsp.Demo == oldPsp) { // Demo payment without data
                addEntityPart("pay_code", "DD.CP");
            } else if (OldPsp.Adyen == oldPsp && payment.getCompletedStatus() != PaymentResult.APPROVED) { // unapproved payment without card data
                addEntityPart("pay_code", "UN.DC");
            }

            if (parameter.getTerminal() != null) {
                addTerminalData(parameter.getTerminal());
            }

            addEntityPart("auth_code", payment.getAuthCode());

            // A missing total is treated as 0 before it is formatted.
            String totalAmountString = AmountFormatHelper.formatAmountWithTwoDecimals(payment.getTotalAmount().or(0L));
            addEntityPart("total_amount", totalAmountString);
            
        }

        addEntityPart("external_id", parameter.getExternalId());

        // add customer and item.
        if (customer != null
                && customer.getSignature() != null
                && customer.getSignature().length > 0) {
            addEntityPart("payer_signature", customer.getSignature(), "image/png", "signature.png");
        }

        if (parameter.getItem().isPresent()) {
            Product prod = parameter.getItem().get();
            if (prod.getDescriptionPicture() != null
                    && prod.getDescriptionPicture().length > 0) {
                addEntityPart("image", prod.getDescriptionPicture(), "image/png", "image.png");
            }
            String description = prod.getDescription();
            if (description == null) {
                // A null description is sent as an empty value, so "desc" is always present
                // whenever an item exists.
                addEntityPart("desc", "");
            } else {
                addEntityPart("desc", description);
            }
        }
    }
    
    protected ResponseContent parseResponseBody(HttpEntity entity, Class<ResponseContent> type) throws IOException {
    	// A null entity throws NullPointerException, which execute's last catch turns into an
    	// unexpected-error Result.
    	Preconditions.checkNotNull(entity);
    	
    	String parseString = NetworkUtils.asString(entity);
    	return mGson.fromJson(parseString, type);
    }
    
    protected abstract Class<ResponseContent> getResultContentType();
    protected abstract Result<ResultData> createResult(Resources resources, ResponseContent content, StatusLine statusLine);
    
    
    /**
     * POST is the default. Subclasses that return true send only the string parts, as a query
     * string.
     */
    protected boolean useGetMethod() {
    	return false;
    }
    
    @Override
	public Result<ResultData> execute(Context context, TokenBox tokenBox, double latitude, double longitude) {
		
		try {
			// A new client for every run replaces the one from construction, so setAuthParams
			// starts with an empty basic-auth store.
			mAction.setHttpClient(new TalnetecHttpClient(context.getResources(), TalnetecHttpClient.getDefaultHttpParams()));
			// Each call appends another header, so running one command twice sends two coordinate
			// headers.
			mAction.addLocationHeader(latitude, longitude);
			
			MerchantTokenCredentials credentials = getTokenCredentialsProvider(tokenBox);
			// A null provider, meaning no token, is ignored by addCredentials.
			mAction.addCredentials(credentials);
			
			String url = getURLEndPoint(context);
			HttpResponse response;
			if (useGetMethod()) {
				response = mAction.executeGet(url);
			} else {
				response = mAction.executePost(url);
			}
            
            // The body is parsed whatever the status code; createResult gets the status line to
            // judge success.
            HttpEntity entity = response.getEntity();
            ResponseContent content = parseResponseBody(entity, getResultContentType());
            return createResult(context.getResources(), content, response.getStatusLine());
            
		} catch (SocketTimeoutException e) {
			if(DebugUtil.isDebugMode(context)) {
				Log.e(LOG_TAG, "error executing command", e);
			} else {

				Log.e(LOG_TAG, "error executing command: " + e.getMessage());
			}
			return Result.createSocketTimeout(context.getResources());
		} catch (UnknownHostException e) {
			if(DebugUtil.isDebugMode(context)) {
				Log.e(LOG_TAG, "error executing command", e);
			} else {
				Log.e(LOG_TAG, "error executing command: " + e.getMessage());
			}
			return Result.createError(context.getString(R.string.toast_network_unavailable), Log.getStackTraceString(e));
		} catch (JsonSyntaxException e) {
		    if (DebugUtil.isDebugMode(context)) {
                Log.e(LOG_TAG, "error executing command", e);
            } else {
                Log.e(LOG_TAG, "error executing command: " + e.getMessage());
            }
            return Result.createError(context.getString(R.string.talnetec_server_problem), Log.getStackTraceString(e));
		} catch (SSLException e) {
            if (DebugUtil.isDebugMode(context)) {
                Log.e(LOG_TAG, "error executing command", e);
            } else {
                Log.e(LOG_TAG, "error executing command: " + e.getMessage());
            }
            
            // Only SSL failures are also reported to Crashlytics.
            Crashlytics.logException(e);
            return Result.createError(context.getString(R.string.ssl_exception), Log.getStackTraceString(e));
        } catch (Exception e) {
			if (DebugUtil.isDebugMode(context)) {
				Log.e(LOG_TAG, "error executing command", e);
			} else {
				Log.e(LOG_TAG, "error executing command: " + e.getMessage());
			}
            return Result.createError(context.getString(R.string.default_unexpected_error_message), Log.getStackTraceString(e));
		} 
	}

    /**
     * Returns the token credentials from the token box, or null if there is no token.
     */
	protected MerchantTokenCredentials getTokenCredentialsProvider(TokenBox tokenBox) {
		// Returns null when no token is present, which addCredentials skips.
		Optional<String> token = tokenBox.getToken();
		return token.isPresent() ? new MerchantTokenCredentials(token.get()) : null;
	}

	protected String getConnyUrl(Context context) {
        return TalnetecConstants.getConnyUrl(context.getResources());
    }

    protected String getFapiUrl(Context context) {
        return TalnetecConstants.getFapiUrl(context.getResources());
    }
	
	/**
     * Returns the URLEndPoint for the actual Content class
     */
	protected abstract String getURLEndPoint(Context context);

	/**
	 * Determine the payment type abbreviation.
	 */
	protected String getPaymentType(CardData cardData) {
		String paymentType;
		// "UN" means no card or neither number known, "DD" means debit, and "CC" covers all other
		// cards.
		if (cardData == null || (cardData.getAccountNumber() == null && cardData.getVisibleCardNumber() == null)) {
			paymentType = "UN";
		} else if (cardData.isDebit()) {
			paymentType = "DD";
		} else {
			paymentType = "CC";
		}
		return paymentType;
	}
    
    protected void setStringEntity(String json) {
        // A null json leaves any earlier JSON entity in place. The JSON entity is sent only if no
        // multipart part was ever added.
        mAction.setStringEntity(json);
    }

}
