/*
 * Builds analytics events for payment, receipt, API, loyalty and card-reader activity and hands
 * them to an upload service. Most public track methods create a one-entry EventArray through a
 * create helper. They fill its OldEvent through the populateToEvent overloads and call track,
 * which converts each OldEvent into an Event and starts EventTrackingUploadService once per event.
 * Some methods build the new-style Event directly and skip that conversion. The only instance
 * state is the sync provider authority, which enableSync uses to turn on automatic sync for the
 * event tracking account.
 */
package de.raltenia.payment.communication.tracking;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.adyen.library.TransactionListener;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.auth.AccountController;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.psps.computop.ComputopResponseData;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.merchant.MerchantLoginCommandResponse;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.resources.ExternalResource;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.payment.loyalty.LoyaltyTrackingData;
import de.talnetec.androidphone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The tracker class used to track custom events
 */
@Singleton
@Deprecated
public class Tracker {

    private static final String LOG_TAG = Tracker.class.getSimpleName();

    /**
     * One formatter is shared by every timestamp. The pattern gives the date, a literal T and the
     * time to milliseconds, with no zone suffix. SimpleDateFormat is not thread-safe, so
     * getUtcTimestamp locks on it.
     */
    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    static {
        // Runs once when the class loads, so every timestamp is in UTC whatever the device time
        // zone is.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    // authority for the local android sync framework
    private final String mTrackingEventProviderAuthority;


    // ensure singleton of this class using dagger
    @Inject
    public Tracker(Resources applicationResources) {

        // Fails fast at injection time. The authority string is read from resources only once and
        // is reused by every sync call.
        Preconditions.checkNotNull(applicationResources);

        mTrackingEventProviderAuthority = applicationResources.getString(R.string.tracking_provider_authority);
    }


    /**
     * Turns automatic sync of the tracking content provider on or off for the event tracking
     * account. If the controller returns no account, it writes a warning and a debug message and
     * changes nothing.
     */
    private void sync(AccountController accountController, boolean sync) {
        Preconditions.checkNotNull(accountController);

        Optional<Account> account = accountController.getEventTrackingApiAccount();
        if (account.isPresent()) {
            // The authority must match the provider that holds tracking events; it comes from
            // resources in the constructor.
            ContentResolver.setSyncAutomatically(account.get(), mTrackingEventProviderAuthority, sync);
        } else {
            Log.w(LOG_TAG, "Account not existing");
            Log.d(LOG_TAG, "Event tracking account could not be retrieved");
        }
    }


    /**
     * The only member that uses the instance; it always passes true.
     */
    public void enableSync(AccountController accountController) {
        sync(accountController, true);
    }


    /**
     * Copies failure details from a Result into the data map of the first event only, so the array
     * must already hold at least one event. The error message and exception message are added only
     * when present, and errorCode only when a status exists. aux is always written, so a null aux
     * becomes the text "null" through string concatenation.
     */
    private static void addError(Result<?> reason, EventArray result) {
        Optional<String> errorMsg = reason.getErrorMessage();
        if (errorMsg.isPresent()) {
            result.getEvents().get(0).getData().put("errorMsg", errorMsg.get());
        }
        if (reason.status != null) {
            result.getEvents().get(0).getData().put("errorCode", "" + reason.status.getCode());
        }
        result.getEvents().get(0).getData().put("aux", "" + reason.aux);
        if (reason.getExceptionMessage().isPresent()) {
            result.getEvents().get(0).getData().put("exception", reason.getExceptionMessage().get());
        }
    }

    /**
     * Creates a HashMap when the event has no data yet and stores it back with setData, so this
     * works on events whose map was never set. A null value is stored as is.
     */
    private static void addStringToEventData(String name, String val, OldEvent event) {
        Map<String, String> data = event.getData();
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(name, val);

        event.setData(data);
    }

    /**
     * Wraps one event, filled from the loyalty data and stamped with the current UTC time. ltd
     * must not be null because that populateToEvent overload reads it without a check.
     */
    private static EventArray createEventFromLoyaltyTrackingData(String eventName, LoyaltyTrackingData ltd) {
        OldEvent event = new OldEvent();
        event.setEvent(eventName);
        populateToEvent(ltd, event);
        event.setTimestamp(getUtcTimestamp());

        EventArray result = new EventArray();
        result.getEvents().add(event);

        return result;
    }

    /**
     * Starting point for most track methods. Both inputs may be null. Purchase fields are written
     * before merchant fields, and the array always holds exactly one event at index 0, which
     * callers then extend.
     */
    private static EventArray createEventFromMerchantAndPurchase(String eventName, MerchantData merchantData, Purchase purchase) {
        OldEvent event = new OldEvent();
        event.setEvent(eventName);
        if (purchase != null) {
            populateToEvent(purchase, event);
        }
        if (merchantData != null) {
            populateToEvent(merchantData, event);
        }
        event.setTimestamp(getUtcTimestamp());

        EventArray result = new EventArray();
        result.getEvents().add(event);

        return result;
    }

    /**
     * Returns an unbuilt builder so callers can still add the timestamp, merchant and data. With
     * null base data only the event name is set; otherwise the amount comes from amountInteger and
     * the psp enum name goes into data.
     */
    private static Event.Builder createEventFromHistoryTransaction(String eventName, TransactionData.TransactionBaseData transactionBaseData) {
        final Event.Builder builder = new Event.Builder().setEvent(eventName);
        // optional info
        if (transactionBaseData != null) {
            builder.
                    setCurrency(transactionBaseData.currency().getCurrencyCode()).
                    setTransactionId(transactionBaseData.id()).
                    setAmount(transactionBaseData.amountInteger()).
                    addData("psp", transactionBaseData.psp().name());
        }
        return builder;
    }

    /**
     * The event is added to the array before addError runs, because addError writes into index 0.
     * The user name is stored even when null.
     */
    public static EventArray createLoginFailedEvent(String userName, Result<MerchantLoginCommandResponse> reason) {
        OldEvent event = new OldEvent();
        event.setEvent("LoginFailed");
        event.getData().put("userName", userName);
        event.setTimestamp(getUtcTimestamp());

        EventArray result = new EventArray();
        result.getEvents().add(event);

        addError(reason, result);
        return result;
    }


    private static EventArray createPurchaseAttempt(MerchantData merchantData, Purchase purchase) {
        EventArray event = createEventFromMerchantAndPurchase("PurchaseAttempt", merchantData, purchase);
        return event;
    }

    /**
     * Returns the array without sending it. resourceLocation must be non-null because its enum
     * name is read.
     */
    public static EventArray createResourceLoadingFailedEvent(String resource, ExternalResource.ResourceLocation resourceLocation) {
        OldEvent event = new OldEvent();
        event.setEvent("ResourceLoadingFailed");
        event.getData().put("resource", resource);
        event.getData().put("location", resourceLocation.name());
        event.setTimestamp(getUtcTimestamp());

        EventArray result = new EventArray();
        result.getEvents().add(event);

        return result;
    }

    /**
     * The only reader of sDateFormat. The lock stops concurrent callers from mixing up the
     * formatter's internal calendar.
     */
    protected static String getUtcTimestamp() {
        synchronized (sDateFormat) {
            return sDateFormat.format(new Date());
        }
    }

    /**
     * A null request leaves the event unchanged. Otherwise orderId and the refund flag, as "true"
     * or "false", are written into a data map that is created when missing.
     */
    private static void populateToEvent(ApiController.ApiDetailsRequest detailsRequest, OldEvent event) {
        if (detailsRequest != null) {
            Map<String, String> data = event.getData();

            if (data == null) {
                data = new HashMap<>();
            }

            data.put("orderId", detailsRequest.getOrderId());
            data.put("isRefundOnly", "" + detailsRequest.isRefundOnly());

            event.setData(data);
        }
    }

    /**
     * Records the order id, the description, the amount as decimal text and the currency through
     * toString. Only the currency is skipped when null; the other values are stored even when
     * null.
     */
    private static void populateToEvent(ApiController.ApiPaymentRequest paymentRequest, OldEvent event) {
        if (paymentRequest != null) {
            Map<String, String> data = event.getData();

            if (data == null) {
                data = new HashMap<>();
            }

            data.put("orderId", paymentRequest.getOrderId());
            data.put("description", paymentRequest.getDescription());
            data.put("amount", "" + paymentRequest.getAmount());
            if (paymentRequest.getCurrency() != null) {
                data.put("currency", paymentRequest.getCurrency().toString());
            }

            event.setData(data);
        }
    }

    /**
     * Copies five response fields under computop and emv keys. A null response is ignored, so the
     * Computop track methods can pass whatever response they hold.
     */
    private static void populateToEvent(ComputopResponseData data, OldEvent event) {
        if (data != null) {
            Map<String, String> eventData = event.getData();

            if (eventData == null) {
                eventData = new HashMap<>();
            }

            eventData.put("computopStatusCode", data.getResponseCode());
            eventData.put("computopStatusDescription", data.getDescription());
            eventData.put("computopPayId", data.getPayId());
            eventData.put("computopVuNr", data.getVuNr());
            eventData.put("emv_data", data.getEmvData());

            event.setData(eventData);
        }
    }

    @Deprecated
    private static void populateToEvent(AdyenTerminalData terminal, OldEvent event) {
        if (terminal != null) {
            Map<String, String> data = event.getData();

            if (data == null) {
                data = new HashMap<>();
            }

            data.put("shuttleId", terminal.terminalId().id());
            data.put("shuttleName", terminal.friendlyName());

            if (terminal.terminalVersion().isPresent()) {
                data.put("shuttleVersion", terminal.terminalVersion().get());

                Optional<String> osVersion = terminal.terminalOsVersion();
                if (osVersion.isPresent()) {
                    data.put("adyenTerminalOSVer", osVersion.get());
                }
            }

            event.setData(data);
        }
    }

    /**
     * No null check, so loyaltyTrackingData must be non-null. A missing transaction stub is stored
     * as "unknown". The amount is turned into text by concatenation, and convertEvent later parses
     * that text with Long.parseLong.
     */
    private static void populateToEvent(LoyaltyTrackingData loyaltyTrackingData, OldEvent oldEvent) {
        oldEvent.setMerchantId(loyaltyTrackingData.getMerchantId());
        String stub = loyaltyTrackingData.getTransactionStub().or("unknown");
        oldEvent.setTransactionId(stub);
        oldEvent.setAmount("" + loyaltyTrackingData.getAmount());
        oldEvent.setPaymentCountry(loyaltyTrackingData.getPaymentCountry());
    }

    @Deprecated
    private static void populateToEvent(MerchantData merchantData, OldEvent event) {
        if (merchantData != null) {
            event.setMerchantId(merchantData.masterAccountData().id());
            event.setPaymentCountry(merchantData.paymentCountry());
        }
    }

    /**
     * Populates the purchase's transaction stub and, if available, the fields of its first payment.
     */
    private static void populateToEvent(Purchase purchase, OldEvent event) {
        if (purchase != null) {
            String transactionId = purchase.getTransactionStub();
            event.setTransactionId(transactionId);
            // Only the first payment is read, so later payments of the purchase never show up in
            // the event.
            if (purchase.hasPayments()) {
                OldPayment payment = purchase.getFirstPayment();
                if (payment != null) {
                    event.setAmount(Long.toString(payment.getBaseAmount()));
                    // A missing tip is recorded as "0" instead of being left out.
                    event.setTip(Long.toString(payment.getAmountTip().or(Long.valueOf(0L))));
                    event.setPaymentId(payment.getPaymentStub());
                    event.setCurrency(payment.getCurrency().getCurrencyCode());
                    if (purchase.getCompletedStatus() != null) {
                        // Writes straight into getData(), so this relies on the event already
                        // having a data map, unlike the helpers that create one.
                        event.getData().put("completed_status", purchase.getCompletedStatus().name());
                    }
                    if (purchase.getTerminal() != null) {
                        // Terminal fields go into the same data map and can be overwritten by
                        // callers that later merge terminal data again.
                        populateToEvent(purchase.getTerminal(), event);
                    }
                    if (payment.getOldPsp() != null) {
                        event.getData().put("psp", payment.getOldPsp().name());
                    }
                    if (payment.getCardHolderVerificationMethod() != null) {
                        event.getData().put("cvm", payment.getCardHolderVerificationMethod().name());
                    }
                    if (payment.getCardData() != null && payment.getCardData().getPosEntryMode() != null) {
                        event.getData().put("entry_mode", payment.getCardData().getPosEntryMode().getAsString());
                    }
                }

            }
        }
    }

    /**
     * Maps terminal info keys onto event data keys and skips any key that is absent.
     * shuttleVersion falls back to TerminalApiVersion; for example, a map holding only
     * TerminalApiVersion "x" yields shuttleVersion "x". terminalId becomes shuttleId, and the
     * appinfo keys become adyen-prefixed keys.
     */
    private static void populateToEvent(Map<String, String> data, OldEvent event) {
        if (data != null) {
            String shuttleVersion = data.get("shuttleVersion");
            if (shuttleVersion != null) {
                event.getData().put("shuttleVersion", shuttleVersion);
            } else {
                shuttleVersion = data.get("TerminalApiVersion");
                if (shuttleVersion != null) {
                    event.getData().put("shuttleVersion", shuttleVersion);
                }
            }
            // Unlike the null checks around it, containsKey also copies an OS version entry whose
            // value is null.
            if (data.containsKey("adyenTerminalOSVer")) {
                event.getData().put("adyenTerminalOSVer", data.get("adyenTerminalOSVer"));
            }

            String shuttleID = data.get("terminalId");
            if (shuttleID != null) {
                event.getData().put("shuttleId", shuttleID);
            }

            String apiLib = data.get("appinfo.lib");
            if (apiLib != null) {
                event.getData().put("adyen_lib_version", apiLib);
            }

            String appName = data.get("appinfo.appname");
            if (appName != null) {
                event.getData().put("adyen_appinfo_name", appName);
            }

            String appOS = data.get("appinfo.os");
            if (appOS != null) {
                event.getData().put("adyen_appinfo_os", appOS);
            }

            String appModel = data.get("appinfo.model");
            if (appModel != null) {
                event.getData().put("adyen_appinfo_model", appModel);
            }
        }
    }

    /**
     * Converts every old event first and then sends each one on its own. An empty array sends
     * nothing.
     */
    private static void track(EventArray oldEventArray, Context applicationContext) {
        // Convert to new-style events
        List<Event> events = convertEventArray(oldEventArray);
        track(events, applicationContext);
    }

    private static void track(List<Event> events, Context applicationContext) {
        for (Event event : events) {
            track(event, applicationContext);
        }
    }

    /**
     * Each event becomes its own start intent for EventTrackingUploadService. A null context makes
     * checkNotNull throw NullPointerException, which the two String-based trackApi overloads
     * catch.
     */
    protected static void track(Event event, Context applicationContext) {
        Preconditions.checkNotNull(applicationContext);
        Intent upload = EventTrackingUploadService.createUploadEventStartIntent(applicationContext, event);
        applicationContext.startService(upload);
    }

    @Deprecated
    private static List<Event> convertEventArray(EventArray eventArray) {
        List<OldEvent> oldEvents = eventArray.getEvents();
        List<Event> list = Lists.newArrayList();
        for (OldEvent oldEvent : oldEvents) {
            list.add(convertEvent(oldEvent));
        }
        return list;
    }

    @Deprecated
    private static Event convertEvent(OldEvent oldEvent) {
        // The amount text is parsed as a decimal long, for example "1250" becomes 1250L. A null
        // amount stays null, and text that is not a number throws NumberFormatException. The data
        // map is passed on as is.
        Event event = new Event.Builder()
                .setAmount(oldEvent.getAmount() != null ? Long.valueOf(Long.parseLong(oldEvent.getAmount())) : null)
                .setCurrency(oldEvent.getCurrency())
                .setData(oldEvent.getData())
                .setEvent(oldEvent.getEvent())
                .setMerchantId(oldEvent.getMerchantId())
                .setPaymentCountry(oldEvent.getPaymentCountry())
                .setPaymentId(oldEvent.getPaymentId())
                .setTimestamp(oldEvent.getTimestamp())
                .setTransactionId(oldEvent.getTransactionId())
                .build();
        return event;
    }

    // Below are all the tracker functions
    public static void trackAdyenTransactionApproved(MerchantData merchantData, Context applicationContext, Purchase purchase, TransactionListener.CompletedStatus status, String message, Integer errorCode, Map<String, String> eventData, AdyenTerminalData terminalData) {
        // Order matters here. The raw eventData map is applied before terminalData, so terminal
        // fields such as shuttleVersion and shuttleId overwrite values that came from the map.
        EventArray eventArray = createEventFromMerchantAndPurchase("AdyenTransactionSuccess", merchantData, purchase);
        if (status != null) {
            eventArray.getEvents().get(0).getData().put("status", status.name());
        }
        if (eventData != null) {
            populateToEvent(eventData, (OldEvent) eventArray.getEvents().get(0));
        }
        if (terminalData != null) {
            populateToEvent(terminalData, (OldEvent) eventArray.getEvents().get(0));
        }
        if (message != null) {
            eventArray.getEvents().get(0).getData().put("adyen_message", message);
        }
        if (errorCode != null) {
            eventArray.getEvents().get(0).getData().put("adyen_code", "" + errorCode);
        }
        // The fixed library version is only a fallback; a value taken from the appinfo.lib entry
        // of eventData is kept.
        if (!eventArray.getEvents().get(0).getData().containsKey("adyen_lib_version")) {
            eventArray.getEvents().get(0).getData().put("adyen_lib_version", "v1.11p24");
        }
        track(eventArray, applicationContext);
    }

    public static void trackAdyenTransactionStarted(MerchantData merchantData, Context applicationContext, Purchase purchase) {
        EventArray eventArray = createEventFromMerchantAndPurchase("AdyenTransactionStarted", merchantData, purchase);
        // No eventData is merged here, so the fixed library version is always set directly.
        eventArray.getEvents().get(0).getData().put("adyen_lib_version", "v1.11p24");
        track(eventArray, applicationContext);
    }

    public static void trackAdyenTransactionFailed(MerchantData merchantData, Context applicationContext, Purchase purchase, TransactionListener.CompletedStatus status, String message, Integer errorCode, Map<String, String> eventData, AdyenTerminalData terminalData) {
        // Same steps as the approved variant, except that message and code are added before the
        // terminal data. Their keys don't overlap with the terminal keys, so the resulting data is
        // the same.
        EventArray eventArray = createEventFromMerchantAndPurchase("AdyenTransactionFailed", merchantData, purchase);
        if (status != null) {
            eventArray.getEvents().get(0).getData().put("status", status.name());
        }
        if (eventData != null) {
            populateToEvent(eventData, (OldEvent) eventArray.getEvents().get(0));
        }
        if (message != null) {
            eventArray.getEvents().get(0).getData().put("adyen_message", message);
        }
        if (errorCode != null) {
            eventArray.getEvents().get(0).getData().put("adyen_code", "" + errorCode);
        }
        if (terminalData != null) {
            populateToEvent(terminalData, (OldEvent) eventArray.getEvents().get(0));
        }
        if (!eventArray.getEvents().get(0).getData().containsKey("adyen_lib_version")) {
            eventArray.getEvents().get(0).getData().put("adyen_lib_version", "v1.11p24");
        }
        track(eventArray, applicationContext);
    }

    public static void trackApiDetailsRequest(Context applicationContext, ApiController.ApiDetailsRequest detailsRequest, String callingPackage, String merchantId) {
        OldEvent event = new OldEvent();
        event.setEvent("ApiDetailsRequest");
        event.setTimestamp(getUtcTimestamp());
        // The merchant id may be null. The details request adds orderId and the refund flag when
        // it is present.
        event.setMerchantId(merchantId);

        if (detailsRequest != null) {
            populateToEvent(detailsRequest, event);
        }
        // Goes through addStringToEventData, so callingPackage reaches the data even when no
        // request created the map.
        addStringToEventData("callingPackage", callingPackage, event);

        EventArray eventArray = new EventArray();
        eventArray.getEvents().add(event);

        track(eventArray, applicationContext);
    }

    public static void trackApiPaymentFinished(Context applicationContext, TransactionData transactionData, String receivedApiKey, ApiPaymentCompletedStatus completedStatus, Intent apiData, String merchantId) {
        // Builds an Event directly, without an OldEvent. apiData and completedStatus must be
        // non-null because both are read right away; receivedApiKey is added only when present.
        Map<String, String> eventData = new HashMap<>();
        eventData.put("orderId", apiData.getStringExtra("orderId"));
        eventData.put("status", completedStatus.name());
        if (receivedApiKey != null) {
            eventData.put("receivedApiKey", receivedApiKey);
        }
        // With a null transactionData the builder carries only the event name before the
        // timestamp, merchant and data are set.
        Event.Builder builder = createEventFromHistoryTransaction("ApiPaymentFinished", transactionData != null ? transactionData.baseData() : null);

        Event event = builder.setTimestamp(getUtcTimestamp()).
                setMerchantId(merchantId).
                setData(eventData).
                build();

        track(event, applicationContext);
    }

    public static void trackApiPaymentRequest(Context applicationContext, ApiController.ApiPaymentRequest paymentRequest, String callingPackage, String merchantId, String cardReaderType) {
        OldEvent event = new OldEvent();
        event.setEvent("ApiPaymentRequest");
        event.setTimestamp(getUtcTimestamp());
        event.setMerchantId(merchantId);

        if (paymentRequest != null) {
            populateToEvent(paymentRequest, event);
        }
        addStringToEventData("callingPackage", callingPackage, event);
        // The reader type is stored even when null. The library version is added only when the
        // text equals the ADYEN enum name exactly, for example "ADYEN" but not "adyen".
        event.getData().put("reader_type", cardReaderType);
        if (CardReaderType.ADYEN.name().equals(cardReaderType)) {
            event.getData().put("adyen_lib_version", "v1.11p24");
        }

        EventArray eventArray = new EventArray();
        eventArray.getEvents().add(event);

        track(eventArray, applicationContext);
    }

    public static void trackApiSalesHistoryFinished(Context applicationContext, String receivedApiKey, ApiSalesHistoryCompletedStatus completedStatus, Intent apiData, String merchantId) {
        OldEvent event = new OldEvent();
        event.setEvent("ApiSalesHistoryFinished");
        event.setTimestamp(getUtcTimestamp());
        event.setMerchantId(merchantId);

        // apiData and completedStatus must be non-null. Unlike the payment variant, receivedApiKey
        // is stored even when null.
        addStringToEventData("orderId", apiData.getStringExtra("orderId"), event);
        addStringToEventData("status", completedStatus.name(), event);
        addStringToEventData("receivedApiKey", receivedApiKey, event);

        EventArray eventArray = new EventArray();
        eventArray.getEvents().add(event);

        track(eventArray, applicationContext);
    }

    public static void trackApiSalesHistoryRequest(Context applicationContext, String merchantId, String packageName) {
        OldEvent event = new OldEvent();
        event.setEvent("ApiSalesHistoryRequest");
        event.setTimestamp(getUtcTimestamp());
        event.setMerchantId(merchantId);

        // The calling package is stored even when null.
        addStringToEventData("callingPackage", packageName, event);

        EventArray eventArray = new EventArray();
        eventArray.getEvents().add(event);

        track(eventArray, applicationContext);
    }

    /**
     * Locks on the Tracker class, a lock shared with the other synchronized static track methods.
     * Passing false, for example, records connected as "not_connected".
     */
    public synchronized static void trackCardReaderChange(MerchantData merchantData, boolean connected, Context applicationContext) {
        EventArray eventArray = createEventFromMerchantAndPurchase("CardReaderChange", merchantData, null);

        if (connected) {
            eventArray.getEvents().get(0).getData().put("connected", "connected");
        } else {
            eventArray.getEvents().get(0).getData().put("connected", "not_connected");
        }

        track(eventArray, applicationContext);
    }

    public static void trackComputopTransactionAborted(MerchantData merchantData, Context applicationContext, ComputopResponseData response, Purchase purchase, de.talnetec.emv.library.listeners.TransactionListener.TransactionResultStatus status) {
        // status is optional, and response may be null because its populateToEvent overload
        // ignores null.
        EventArray eventArray = createEventFromMerchantAndPurchase("CTTransactionAborted", merchantData, purchase);
        if (status != null) {
            eventArray.getEvents().get(0).getData().put("status", status.name());
        }
        populateToEvent(response, (OldEvent) eventArray.getEvents().get(0));
        track(eventArray, applicationContext);
    }

    public static void trackComputopTransactionDeclined(MerchantData merchantData, Context applicationContext, ComputopResponseData response, Purchase purchase, de.talnetec.emv.library.listeners.TransactionListener.TransactionResultStatus status) {
        EventArray eventArray = createEventFromMerchantAndPurchase("CTTransactionDeclined", merchantData, purchase);

        if (status != null) {
            eventArray.getEvents().get(0).getData().put("status", status.name());
        }
        populateToEvent(response, (OldEvent) eventArray.getEvents().get(0));

        track(eventArray, applicationContext);
    }

    public static void trackComputopTransactionFailed(MerchantData merchantData, Context applicationContext, ComputopResponseData response, Purchase purchase, de.talnetec.emv.library.listeners.TransactionListener.TransactionResultStatus status, String message) {
        EventArray eventArray = createEventFromMerchantAndPurchase("CTTransactionFailed", merchantData, purchase);
        if (status != null) {
            eventArray.getEvents().get(0).getData().put("status", status.name());
        }
        // The message is stored even when null. The response fields are written after it and use
        // different keys.
        eventArray.getEvents().get(0).getData().put("message", message);
        populateToEvent(response, (OldEvent) eventArray.getEvents().get(0));
        track(eventArray, applicationContext);
    }

    public static void trackComputopTransactionReversalFailed(MerchantData merchantData, Context applicationContext, ComputopResponseData response, Purchase purchase) {
        // No status is recorded for a failed reversal; only the response fields are added.
        EventArray eventArray = createEventFromMerchantAndPurchase("CTTransactionReversalFailed", merchantData, purchase);
        populateToEvent(response, (OldEvent) eventArray.getEvents().get(0));
        track(eventArray, applicationContext);
    }

    public static void trackComputopTransactionReversed(MerchantData merchantData, Context applicationContext, Purchase purchase) {
        EventArray eventArray = createEventFromMerchantAndPurchase("CTTransactionReversed", merchantData, purchase);
        track(eventArray, applicationContext);
    }

    /**
     * Synchronized on the Tracker class like the other synchronized track methods. The whole
     * event, including the error details, is built by createLoginFailedEvent.
     */
    public synchronized static void trackLoginFailed(String userName, Context applicationContext, Result<MerchantLoginCommandResponse> reason) {
        track(createLoginFailedEvent(userName, reason), applicationContext);
    }

    public static void trackLoyaltyAddStampError(int stampPosition, LoyaltyTrackingData loyaltyTrackingData, Context applicationContext, Result<LoyaltyData> reason) {
        // reason must be non-null because addError reads it. The stamp position is stored as
        // decimal text, for example 3 becomes "3".
        EventArray eventArray = createEventFromLoyaltyTrackingData("LoyaltyGetCustomerError", loyaltyTrackingData);

        addError(reason, eventArray);

        eventArray.getEvents().get(0).getData().put("loyalty_stamp_position", "" + stampPosition);

        track(eventArray, applicationContext);
    }

    public static void trackLoyaltyGetCustomerError(String email, LoyaltyTrackingData loyaltyTrackingData, Context applicationContext, Result<LoyaltyData> reason) {
        EventArray eventArray = createEventFromLoyaltyTrackingData("LoyaltyGetCustomerError", loyaltyTrackingData);

        addError(reason, eventArray);

        // The email is added only when given, after the error details.
        if (email != null) {
            eventArray.getEvents().get(0).getData().put("loyalty_email", email);
        }

        track(eventArray, applicationContext);
    }

    public static void trackLoyaltyRedeemCardsError(int numberOfCards, LoyaltyTrackingData loyaltyTrackingData, Context applicationContext, Result<LoyaltyData> reason) {
        EventArray eventArray = createEventFromLoyaltyTrackingData("LoyaltyGetCustomerError", loyaltyTrackingData);

        addError(reason, eventArray);

        // The number of cards is stored as decimal text next to the error details.
        eventArray.getEvents().get(0).getData().put("loyalty_redeem_cards_number", "" + numberOfCards);

        track(eventArray, applicationContext);
    }

    public static void trackLoyaltyRegisterCustomerError(String email, String token, LoyaltyTrackingData loyaltyTrackingData, Context applicationContext, Result<LoyaltyData> reason) {
        EventArray eventArray = createEventFromLoyaltyTrackingData("LoyaltyGetCustomerError", loyaltyTrackingData);

        addError(reason, eventArray);

        // The email is stored even when null, while the token is added only when present.
        eventArray.getEvents().get(0).getData().put("loyalty_email", email);
        if (token != null) {
            eventArray.getEvents().get(0).getData().put("loyalty_token", token);
        }

        track(eventArray, applicationContext);
    }

    public synchronized static void trackPurchaseAttempt(MerchantData merchantData, Purchase purchase, Context applicationContext) {
        track(createPurchaseAttempt(merchantData, purchase), applicationContext);
    }

    public static void trackApiCallResponseError(Context applicationContext, Result<?> reason, Optional<MerchantData> merchantData, Optional<Purchase> purchase, Optional<String> requestUrl) {
        // A missing merchant or purchase is passed as null, so only the event name and timestamp
        // are certain. The request URL is added only when present.
        EventArray eventArray = createEventFromMerchantAndPurchase("ApiCallResponseError", merchantData.orNull(), purchase.orNull());
        if (eventArray.getEvents().size() == 0) {
            eventArray.getEvents().add(new OldEvent());
        }
        if (requestUrl.isPresent()) {
            eventArray.getEvents().get(0).getData().put("request_url", requestUrl.get());
        }

        addError(reason, eventArray);

        track(eventArray, applicationContext);
    }

    public static void trackApiCallResponseError(Context applicationContext, Result<?> reason, String merchantId, String txId, String requestUrl) {
        // Builds an Event directly from ids instead of model objects. errorMsg is added as null
        // when absent, and aux is passed as is.
        Event.Builder builder = new Event.Builder().setEvent("ApiCallResponseError").setMerchantId(merchantId).setTransactionId(txId);

        builder.addData("request_url", requestUrl);

        builder.addData("errorMsg", reason.getErrorMessage().orNull());
        builder.addData("aux", reason.aux);
        if (reason.status != null) {
            builder.addData("errorCode", String.valueOf(reason.status.getCode()));
        }
        if (reason.getExceptionMessage().isPresent()) {
            builder.addData("exception", reason.getExceptionMessage().get());
        }

        Event event = builder.build();

        // A NullPointerException from track, such as the one checkNotNull throws for a null
        // context, is swallowed and does not reach the caller. Other exceptions still propagate.
        try {
            track(event, applicationContext);
        } catch (NullPointerException e) {
            // tracking failures are ignored here
        }
    }

    public static void trackApiCallRequest(Context applicationContext, Purchase purchase, MerchantData merchantData, String requestUrl) {
        EventArray eventArray = createEventFromMerchantAndPurchase("ApiCallRequest", merchantData, purchase);

        // The request URL is stored even when null.
        eventArray.getEvents().get(0).getData().put("request_url", requestUrl);

        track(eventArray, applicationContext);
    }

    public static void trackApiCallRequest(Context applicationContext, String merchantId, String txId, String requestUrl) {
        // Same catch as the String-based error overload: a NullPointerException from track does
        // not reach the caller.
        Event event = new Event.Builder().setEvent("ApiCallRequest").setMerchantId(merchantId).setTransactionId(txId).addData("request_url", requestUrl).build();

        try {
            track(event, applicationContext);
        } catch (java.lang.NullPointerException e) {
            // tracking failures are ignored here
        }
    }

    public static void trackPurchaseErrorUpdate(MerchantData merchantData, Purchase purchase, Context applicationContext, Result<Purchase> reason) {
        // reason must be non-null because addError reads it. A null purchase or merchant just
        // leaves those fields out.
        EventArray eventArray = createEventFromMerchantAndPurchase("PurchaseErrorUpdate", merchantData, purchase);

        addError(reason, eventArray);

        track(eventArray, applicationContext);
    }

    public static void trackReceiptError(Purchase purchase, MerchantData merchantData, Context applicationContext, Result<Void> reason, String email) {
        EventArray eventArray = createEventFromMerchantAndPurchase("ReceiptError", merchantData, purchase);

        addError(reason, eventArray);

        // The email is stored even when null, after the error details.
        eventArray.getEvents().get(0).getData().put("email", email);

        track(eventArray, applicationContext);
    }

    public static void trackReceiptRequestSent(Purchase purchase, MerchantData merchantData, Context applicationContext, String email) {
        EventArray eventArray = createEventFromMerchantAndPurchase("ReceiptStartSent", merchantData, purchase);

        // The email is stored even when null.
        eventArray.getEvents().get(0).getData().put("email", email);

        track(eventArray, applicationContext);
    }

    public static void trackReceiptSent(MerchantData merchantData, Context applicationContext, String email) {
        // No purchase is passed, so only the merchant fields, the timestamp and the email are set.
        EventArray eventArray = createEventFromMerchantAndPurchase("ReceiptSent", merchantData, null);

        eventArray.getEvents().get(0).getData().put("email", email);

        track(eventArray, applicationContext);
    }

    public static void trackReceiptSkipped(Purchase purchase, MerchantData merchantData, Context applicationContext) {
        track(createEventFromMerchantAndPurchase("ReceiptSkipped", merchantData, purchase), applicationContext);
    }

    public static void trackPaymentMethodSelected(MerchantData merchantData, CardReaderType cardReaderType, Context applicationContext) {
        EventArray eventArray = createEventFromMerchantAndPurchase("PaymentMethodSelected", merchantData, null);

        // cardReaderType must be non-null because its enum name is read. The library version is
        // added only for the ADYEN reader.
        eventArray.getEvents().get(0).getData().put("readerType", cardReaderType.name());
        if (CardReaderType.ADYEN == cardReaderType) {
            eventArray.getEvents().get(0).getData().put("adyen_lib_version", "v1.11p24");
        }

        track(eventArray, applicationContext);
    }

    public static void trackSessionTimeout(Purchase purchase, MerchantData merchantData, Context applicationContext) {
        // Carries only purchase and merchant fields plus the timestamp.
        EventArray eventArray = createEventFromMerchantAndPurchase("SessionTimeout", merchantData, purchase);

        track(eventArray, applicationContext);
    }

    public static void trackSupportPopup(Context applicationContext, String merchantId, ErrorKind errorKind, String message) {
        OldEvent event = new OldEvent();
        event.setEvent("SupportPopup");
        // The message is stored even when null. The error kind and merchant id are added only when
        // given.
        event.getData().put("message", message);
        if (errorKind != null) {
            event.getData().put("internal_error_name", errorKind.name());
        }
        event.setTimestamp(getUtcTimestamp());
        if (merchantId != null) {
            event.setMerchantId(merchantId);
        }

        EventArray eventArray = new EventArray();
        eventArray.getEvents().add(event);

        track(eventArray, applicationContext);
    }

    /**
     * Synchronized on the Tracker class. Carries only merchant fields and the timestamp.
     */
    public synchronized static void trackSwipeFallbackToManual(MerchantData merchantData, Context applicationContext) {
        track(createEventFromMerchantAndPurchase("SwipeFallbackToManual", merchantData, null), applicationContext);
    }

    public static void trackUpdateErrorIgnored(MerchantData merchantData, Context applicationContext) {
        EventArray eventArray = createEventFromMerchantAndPurchase("UpdateErrorIgnored", merchantData, null);

        track(eventArray, applicationContext);
    }

    public static void trackReceiptViewViewed(String merchantId, String country, String transactionStub, Context applicationContext, String status) {
        // Uses merchant id and country instead of model objects. The status is optional, and the
        // transaction stub is set afterwards as the transaction id.
        EventArray eventArray = createEventFromMerchantIdAndCountry("ReceiptViewViewed", merchantId, country);

        if (status != null) {
            eventArray.getEvents().get(0).getData().put("transaction_status", status);
        }

        eventArray.getEvents().get(0).setTransactionId(transactionStub);

        track(eventArray, applicationContext);
    }

    public static void trackReceiptPrint(String merchantId, String country, String transactionStub, Context applicationContext, boolean success, String failedReason, String receiptID, String printerName) {
        EventArray eventArray = createEventFromMerchantIdAndCountry("ReceiptPrint", merchantId, country);

        // The receipt id and printer name are stored even when null.
        eventArray.getEvents().get(0).getData().put("receipt_id", receiptID);
        eventArray.getEvents().get(0).getData().put("printer", printerName);

        if (success) {
            eventArray.getEvents().get(0).getData().put("receipt_print", "success");
        } else {
            eventArray.getEvents().get(0).getData().put("receipt_print", "failed");
            // A null or empty reason is recorded as "<unknown>".
            String reason = Strings.isNullOrEmpty(failedReason) ? "<unknown>" : failedReason;
            eventArray.getEvents().get(0).getData().put("receipt_print_failed_reason", reason);
        }

        eventArray.getEvents().get(0).setTransactionId(transactionStub);

        track(eventArray, applicationContext);
    }

    public static void trackTestReceiptPrint(String merchantId, String country, Context applicationContext, boolean success, String failedReason) {
        // Reuses the ReceiptPrint builder, then renames the event to TestReceiptPrint and stamps
        // it again with the current time. The receipt id is fixed to "test_receipt".
        EventArray eventArray = createEventFromMerchantIdAndCountry("ReceiptPrint", merchantId, country);

        eventArray.getEvents().get(0).setEvent("TestReceiptPrint");
        eventArray.getEvents().get(0).setTimestamp(getUtcTimestamp());
        eventArray.getEvents().get(0).getData().put("receipt_id", "test_receipt");

        if (success) {
            eventArray.getEvents().get(0).getData().put("receipt_print", "success");
        } else {
            eventArray.getEvents().get(0).getData().put("receipt_print", "failed");
            // Only a null reason is replaced here; an empty reason is stored as is, unlike
            // trackReceiptPrint.
            String reason = failedReason == null ? "<no reason provided>" : failedReason;
            eventArray.getEvents().get(0).getData().put("receipt_print_failed_reason", reason);
        }

        track(eventArray, applicationContext);
    }

    public static void trackSigningViewCancel(MerchantData merchantData, Purchase purchase, Context applicationContext) {
        // Only the event name differs between the three signing view methods; each carries
        // purchase and merchant fields.
        EventArray eventArray = createEventFromMerchantAndPurchase("SigningviewCancel", merchantData, purchase);

        track(eventArray, applicationContext);
    }

    public static void trackSigningViewTimeout(MerchantData merchantData, Purchase purchase, Context applicationContext) {
        EventArray eventArray = createEventFromMerchantAndPurchase("SigningviewTimeout", merchantData, purchase);

        track(eventArray, applicationContext);
    }

    public static void trackSigningViewContinue(MerchantData merchantData, Purchase purchase, Context applicationContext) {
        EventArray eventArray = createEventFromMerchantAndPurchase("SigningviewContinue", merchantData, purchase);

        track(eventArray, applicationContext);
    }

    public static void trackParallelPaymentAttempt(MerchantData merchantData, CardReaderType cardReaderType, Context applicationContext) {
        EventArray eventArray = createEventFromMerchantAndPurchase("ParallelPaymentAttempt", merchantData, null);

        // cardReaderType must be non-null. The library version is added only for the ADYEN reader,
        // as in trackPaymentMethodSelected.
        eventArray.getEvents().get(0).getData().put("readerType", cardReaderType.name());
        if (CardReaderType.ADYEN == cardReaderType) {
            eventArray.getEvents().get(0).getData().put("adyen_lib_version", "v1.11p24");
        }

        track(eventArray, applicationContext);
    }

    private static EventArray createEventFromMerchantIdAndCountry(String eventName, String merchantId, String country) {
        OldEvent event = new OldEvent();
        event.setEvent(eventName);
        // The country is recorded only together with a non-null merchant id. For example, a null
        // merchant id with a country leaves both unset.
        if (merchantId != null) {
            event.setMerchantId(merchantId);
            event.setPaymentCountry(country);
        }
        event.setTimestamp(getUtcTimestamp());

        EventArray result = new EventArray();
        result.getEvents().add(event);

        return result;
    }
}
