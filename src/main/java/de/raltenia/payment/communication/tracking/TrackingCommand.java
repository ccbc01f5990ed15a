/*
 * Command that posts a list of tracking events to the logs endpoint. The constructor maps each
 * Event to a LogApiEventEntity, wraps the list in a LogApiEventListEntity and sets the Gson JSON
 * as the request body. The response is read as a LogStatus and becomes an Ok result only when its
 * code equals LogStatus.ERR_OK.
 */
package de.raltenia.payment.communication.tracking;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.beconnector.credentials.FapiCredentials;
import de.raltenia.payment.communication.beconnector.credentials.MerchantTokenCredentials;
import de.raltenia.payment.communication.beconnector.domain.LogStatus;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.injection.ParseModule;
import de.raltenia.payment.util.GsonSerializable;

import java.util.List;
import java.util.Map;

import org.apache.http.StatusLine;

public class TrackingCommand
        extends DefaultCommand<LogStatus, LogStatus>
{
    private Gson        mGson;
    private List<Event> mEvents;
    
    public TrackingCommand(List<Event> aEvents)
    {
        // injectMembers must come before serialization, because mGson is null until it runs.
        super(new FapiCredentials());
        injectMembers();
        // getEvents hands back this same list object; the upload service compares its size with
        // the batch it sent.
        mEvents = aEvents;
        LogApiEventListEntity apiEvents = LogApiEventListEntity.fromEventList(aEvents);
        String jsonBuffer = mGson.toJson(apiEvents, LogApiEventListEntity.class);
        setStringEntity(jsonBuffer);
    }
    
    private void injectMembers()
    {
        mGson = new ParseModule().createDefaultGsonBuilder().create();
    }
    
    @Override
    protected String getURLEndPoint(Context aContext)
    {
        // Appends fapi/v1/logs directly to the base URL from getFapiUrl, with no separator added
        // here.
        return getFapiUrl(aContext) + "fapi/v1/logs";
    }
    
    @Override
    protected MerchantTokenCredentials getTokenCredentialsProvider(TokenBox aTokenBox)
    {
        // No merchant token credentials are supplied for this command.
        return null;
    }
    
    List<Event> getEvents()
    {
        return mEvents;
    }
    
    @Override
    protected Class<LogStatus> getResultContentType()
    {
        return LogStatus.class;
    }
    
    @Override
    protected Result<LogStatus> createResult(Resources aResources, LogStatus aResultContent, StatusLine aStatus)
    {
        // A response whose code is not ERR_OK becomes an error carrying the server message and the
        // HTTP status line. An HTTP success with a bad code therefore still counts as a failure.
        return (aResultContent.getCode() == LogStatus.ERR_OK ? Result.createOk(aResultContent) : Result.createError(
                aResultContent.getMessage(), null, aStatus));
                
    }
    
    @Override
    protected void trackError(Context aApplicationContext, Result<LogStatus> aResult)
    {
        // Don't track anything for the /logs endpoint
    }
    
    /**
     * Shape of the request body: one object holding an events array, in the order of the input
     * list.
     */
    @GsonSerializable
    private static class LogApiEventListEntity
    {
        private final List<LogApiEventEntity> events;
        
        public LogApiEventListEntity(List<LogApiEventEntity> aEvents)
        {
            super();
            events = aEvents;
        }
        
        static LogApiEventListEntity fromEventList(List<Event> aEvents)
        {
            List<LogApiEventEntity> apiEvents = Lists.newArrayList();
            for(Event event: aEvents)
            {
                LogApiEventEntity apiEvent = LogApiEventEntity.fromEvent(event);
                apiEvents.add(apiEvent);
            }
            
            return new LogApiEventListEntity(apiEvents);
        }
    }
  
    /**
     * One event as sent to the server, with fields filled from the Event getters in fromEvent.
     */
    @GsonSerializable
    private static class LogApiEventEntity
    {
        private final Long                amount;
        private final String              currency;
        private final Map<String, String> data;
        private final String              event;
        private final String              merchantId;
        private final String              paymentCountry;
        private final String              paymentId;
        private final String              timestamp;
        private final String              transactionId;
        
        protected LogApiEventEntity(Long amount, String currency, Map<String, String> data, String event,
                String merchantId, String paymentCountry, String paymentId, String timestamp, String transactionId)
        {
            super();
            this.amount = amount;
            this.currency = currency;
            this.data = data;
            this.event = event;
            this.merchantId = merchantId;
            this.paymentCountry = paymentCountry;
            this.paymentId = paymentId;
            this.timestamp = timestamp;
            this.transactionId = transactionId;
        }
        
        static LogApiEventEntity fromEvent(Event aEvent)
        {
            // An absent amount becomes null and an empty data map becomes null. Every other value
            // is passed on as its getter returns it.
            return new LogApiEventEntity(aEvent.getAmount().isPresent() ? aEvent.getAmount().get() : null,
                    aEvent.getCurrency(), !aEvent.getData().isEmpty() ? aEvent.getData() : null, aEvent.getEvent(),
                    aEvent.getMerchantId(), aEvent.getPaymentCountry(), aEvent.getPaymentId(), aEvent.getTimestamp(),
                    aEvent.getTransactionId());
        }
    }
}
