/*
 * Turns app and API activity into tracking events and hands each one to EventTrackingUploadService
 * by starting it with an intent. Every event starts from generateEventBuilder, which attaches the
 * merchant of the current session when one exists. Failed API calls are sorted into event names
 * such as "ApiCallNetworkError" or "ApiCallResponseError", and a flat string map of error details
 * is built for them. Nothing is sent from here: track only starts the service, and the upload
 * itself happens in that service.
 */
package de.raltenia.payment.communication.tracking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import de.raltenia.payment.communication.api.JavaBackendErrorResponseEntity;
import de.raltenia.payment.communication.api.PhpBackendResponseEntity;
import de.raltenia.payment.communication.api.PhpResponseStatusEntity;
import de.raltenia.payment.injection.BackendType;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionState;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Helper for event tracking in the app.
 * 
 * <p>Events are built with the current merchant, if any, and handed over to
 * {@link EventTrackingUploadService} for upload.</p>
 */
public class EventTracker {
    
    private static final String LOG_TAG = EventTracker.class.getSimpleName();
    
    private Context mContext;
    private SessionDataController mSessionDataController;

    @Inject
    public EventTracker(Context context, SessionDataController sessionDataController) {
        // Keeps the application-wide context, which track later uses to start the upload service.
        mContext = context.getApplicationContext();
        mSessionDataController = sessionDataController;
    }
    
    /**
     * A RetrofitError goes to the detailed classification. Any other throwable becomes a plain
     * "ApiCallError" whose only data entry is "exception". The transaction id is optional, and
     * null leaves it unset.
     */
    public void trackApiCommunicationError(Throwable error, String transactionId) {
        if(error instanceof RetrofitError) {
            trackApiRetrofitError((RetrofitError) error, transactionId);
        } else {
            Event.Builder eventBuilder = generateEventBuilder().setEvent("ApiCallError");
            
            if (transactionId != null) {
                eventBuilder.setTransactionId(transactionId);
            }
            
            // The whole cause chain is flattened into one string, so wrapped exceptions keep their
            // root cause in the report.
            String exceptionMessage = getMessageFromCausalChain(error);
            Map<String, String> errorData = generateErrorData(exceptionMessage);
            
            track(eventBuilder, errorData);
        }
    }
    
    /**
     * Picks one of four event names. A NETWORK kind gives "ApiCallNetworkError", or
     * "ApiCallNetworkSslError" when the direct cause is an SSLException. Any other kind that has a
     * response gives "ApiCallResponseError", with the HTTP status, the reason and the parsed
     * server fields. Without a response the event is "ApiCallError". For example, a 404 from the
     * Java backend whose body carries a message gives errorCode "404" and that message as
     * serverMessage.
     */
    public void trackApiRetrofitError(RetrofitError error, String transactionId) {
        String url = error.getUrl();
        String event;
        Integer code = null;
        String httpMessage = null;
        String serverMessage = null;
        String incidentId = null;
        
        String exceptionMessage = getMessageFromCausalChain(error);
        
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            event = "ApiCallNetworkError";
            
            Throwable errorCause = error.getCause();
            // Only the immediate cause is checked, so an SSLException deeper in the chain is
            // reported as a plain network error.
            boolean isSslError = errorCause instanceof SSLException;
            if(isSslError) {
                event = "ApiCallNetworkSslError";
            }
        } else {
            Response response = error.getResponse();
            if (response != null) {
                event = "ApiCallResponseError";

                httpMessage = response.getReason();
                code = response.getStatus();
                // The backend type derived from the request URL decides which error body format is
                // parsed. Any type other than JAVA or PHP makes this tracking call throw.
                BackendType backendType = BackendType.fromUri(url);
                
                switch(backendType) {
                    case JAVA:
                        JavaBackendErrorResponseEntity javaErrorResponse = parseJavaBackendErrorResponse(error);
                        
                        if(javaErrorResponse != null) {
                            // Both fields are optional, and absent ones stay null so
                            // generateErrorData leaves them out.
                            serverMessage = javaErrorResponse.getMessage().orNull();
                            incidentId = javaErrorResponse.getIncidentId().orNull();
                        } else {
                            Log.w(LOG_TAG, "Expected an error response formatted per Java BE standards but there wasn't"
                                    + " any ; url: " + url);
                        }
                        break;
                    case PHP:
                        PhpBackendResponseEntity<?>phpErrorResponse = parsePhpBackendErrorResponse(error);
                        
                        // The PHP body nests message and incident id inside an optional status. A
                        // body without a status is logged the same way as a missing body.
                        if(phpErrorResponse != null && phpErrorResponse.getStatus().isPresent()) {
                            PhpResponseStatusEntity phpStatus = phpErrorResponse.getStatus().get();
                            serverMessage = phpStatus.getMessage().orNull();
                            incidentId = phpStatus.getIncidentId().orNull();
                        } else {
                            Log.w(LOG_TAG, "Expected an error response formatted per PHP BE standards but there wasn't"
                                    + " any ; url: " + url);
                        }
                        break;
                    default:
                        throw BackendType.newUnsupportedBackendType(backendType);
                }
            } else {
                // Neither a network error nor a response ; report it as a generic API call error.
                event = "ApiCallError";
            }
        }

        // Null values are skipped when the map is built, except the URL, which is always stored.
        Map<String, String> errorData = generateErrorData(url, httpMessage, code, exceptionMessage, serverMessage,
                incidentId);
        
        Event.Builder eventBuilder = generateEventBuilder()
                .setEvent(event)
                .addData(errorData);

        if(transactionId != null) {
            eventBuilder.setTransactionId(transactionId);
        }

        track(eventBuilder.build());
    }

    public void trackEvent(String uiEvent) {
        Event.Builder builder = generateEventBuilder();
        builder.setEvent(uiEvent);

        track(builder.build());
    }

    public void trackEvent(String uiEvent, Map<String, String> customData) {
        Event.Builder builder = generateEventBuilder();
        builder.setEvent(uiEvent);
        builder.addData(customData);

        track(builder.build());
    }

    /**
     * A non-null merchantData is set on the builder after generateEventBuilder has set the session
     * merchant, if any. A null one leaves the builder as generateEventBuilder made it.
     */
    public void trackLoginEvent(String eventName, MerchantData merchantData) {
        Event.Builder eventBuilder = generateEventBuilder()
                .setEvent(eventName);
        
        if(merchantData != null) {
            eventBuilder.setMerchant(merchantData);
        }
        
        track(eventBuilder.build());
    }

    /**
     * The shorter overloads all funnel into the four-argument version, passing an empty map and/or
     * a null state.
     */
    public void trackTransactionEvent(String eventName, String transactionId) {
        trackTransactionEvent(eventName, transactionId, Collections.<String, String> emptyMap());
    }

    public void trackTransactionEvent(String eventName, String transactionId, TransactionState state) {
        trackTransactionEvent(eventName, transactionId, state, Collections.<String, String> emptyMap());
    }

    public void trackTransactionEvent(String eventName, String transactionId, Map<String, String> customData) {
        trackTransactionEvent(eventName, transactionId, null, customData);
    }

    public void trackTransactionEvent(String eventName, String transactionId, TransactionState state,
            Map<String, String> customData) {
        Event.Builder builder = generateEventBuilder();
        builder.setEvent(eventName)
               .setTransactionId(transactionId);
        
        builder.addData(customData);
        if (state != null) {
            // The state is stored by its enum constant name under "completed_status", and only
            // when a state is given.
            builder.addData("completed_status", state.name());
        }

        track(builder.build());
    }
    
    /**
     * getBodyAs converts the error response body into the given type. The caller handles a null
     * result.
     */
    private JavaBackendErrorResponseEntity parseJavaBackendErrorResponse(RetrofitError error) {
        return (JavaBackendErrorResponseEntity) error.getBodyAs(JavaBackendErrorResponseEntity.class);
    }
    
    private PhpBackendResponseEntity<?> parsePhpBackendErrorResponse(RetrofitError error) {
        return (PhpBackendResponseEntity<?>) error.getBodyAs(PhpBackendResponseEntity.class);
    }

    /**
     * Returns a mutable HashMap so that the six-argument overload can add more keys to it. A null
     * message gives an empty map.
     */
    private Map<String, String> generateErrorData(String exceptionMessage) {
        Map<String, String> eventData = Maps.newHashMap();
        
        if (exceptionMessage != null) {
            eventData.put("exception", exceptionMessage);
        }
        
        return eventData;
    }
    
    /**
     * Builds on the single-argument map. The URL goes in unconditionally, while the other four
     * entries are added only when non-null; the status code is stored as its decimal string.
     */
    private Map<String, String> generateErrorData(String url, String httpMessage, Integer code, String exceptionMessage,
            String serverMessage, String incidentId) {
        Map<String, String> eventData = generateErrorData(exceptionMessage);
        eventData.put("request_url", url);
        if (httpMessage != null) {
            eventData.put("httpMessage", httpMessage);
        }
        if (code != null) {
            eventData.put("errorCode", String.valueOf(code));
        }
        if (serverMessage != null) {
            eventData.put("serverMessage", serverMessage);
        }
        if (incidentId != null) {
            eventData.put("incidentId", incidentId);
        }
        
        return eventData;
    }
    
    /**
     * The common starting point for every event. The merchant comes from the current session when
     * present and is left unset otherwise.
     */
    private Event.Builder generateEventBuilder() {
        Event.Builder builder = new Event.Builder();

        Optional<SessionData> currentSessionData = mSessionDataController.getCurrentSessionData();
        if (currentSessionData.isPresent()) {
            builder.setMerchant(currentSessionData.get().merchantData());
        }
        
        return builder;
    }

    private void track(Event.Builder eventBuilder, Map<String, String> eventTrackingData) {
        eventBuilder.addData(eventTrackingData);

        track(eventBuilder.build());
    }

    /**
     * Fails with a NullPointerException if no context is held. The event is packed into the
     * service's start intent, so delivery is asynchronous and this returns before any upload.
     */
    private void track(Event event) {
        Context context = mContext;
        Preconditions.checkNotNull(context);
        
        Intent eventUploadServiceStartIntent = EventTrackingUploadService.createUploadEventStartIntent(context, event);
        
        context.startService(eventUploadServiceStartIntent);
    }

    /**
     * Appends the toString of each throwable from the outermost to the root cause, each followed
     * by "; ", including after the last one. For example, new RuntimeException("a", new
     * IOException("b")) gives "java.lang.RuntimeException: a; java.io.IOException: b; ".
     */
    public String getMessageFromCausalChain(Throwable error) {
        List<Throwable> causes = Throwables.getCausalChain(error);
        
        StringBuilder exceptionMessageBuilder = new StringBuilder();
        for(Throwable cause : causes) {
            exceptionMessageBuilder
                .append(cause.toString())
                .append("; ");
        }
        
        return exceptionMessageBuilder.toString();
    }
}
