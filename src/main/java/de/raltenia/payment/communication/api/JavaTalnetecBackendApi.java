/*
 * Declares the Java backend endpoints as a Retrofit interface, which TalnetecBackendApiFactory
 * turns into a proxy bound to a RestAdapter that adds headers and converts bodies. Methods
 * returning Observable run when subscribed. Methods returning an entity directly block the calling
 * thread until the response is converted.
 */
package de.raltenia.payment.communication.api;

import de.raltenia.payment.communication.beconnector.command.SendReceiptRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.OrderSaveRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.OrderSaveResponseEntity;
import de.raltenia.payment.communication.beconnector.entity.RefundRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.SalesHistoryResponseEntity;
import de.raltenia.payment.communication.beconnector.entity.SingleTransactionResponseEntity;
import de.raltenia.payment.logic.shelf.extended.data.ProductDataSource;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * Interface for all communications with Talnetec Java Backend.
 */
public interface JavaTalnetecBackendApi {

    /**
     * Void means no response body is read; the subscriber sees only completion or an error.
     */
    @POST("/fapi/v1/transaction/send-receipt")
    Observable<Void> sendReceiptEmail(@Body SendReceiptRequestEntity requestEntity);

    /**
     * A synchronous call, so network or HTTP failures arrive as a thrown exception rather than as
     * an error entity.
     */
    @POST("/fapi/v4/transaction/refund")
    SingleTransactionResponseEntity refund(@Body RefundRequestEntity requestEntity);

    /**
     * The three list methods hit the same path and differ only in which date filter they send;
     * page and pageSize select the slice returned.
     */
    @GET("/fapi/v4/transaction/list")
    SalesHistoryResponseEntity getSalesHistory(
            @Query("lastUpdate") String dateSince, @Query("createdFrom") String dateFrom,
            @Query("pageSize") int pageSize, @Query("page") int page,
            @Query("orderVersion") String orderVersion);

    @GET("/fapi/v4/transaction/list")
    SalesHistoryResponseEntity getLatestTransactions(
            @Query("pageSize") int pageSize, @Query("page") int page,
            @Query("orderVersion") String orderVersion);

    @GET("/fapi/v4/transaction/list")
    SalesHistoryResponseEntity getTransactionsUntil(
            @Query("createdUntil") String dateUntil, @Query("pageSize") int pageSize,
            @Query("page") int page, @Query("orderVersion") String orderVersion);

    @GET("/fapi/v3/transaction/external")
    SingleTransactionResponseEntity getTransactionByExternalId(@Query("id") String id);

    @POST("/fapi/v2/erp/order/save")
    Observable<OrderSaveResponseEntity> saveOrder(@Body OrderSaveRequestEntity requestParams);

    /**
     * The caller supplies the Cache-Control value on each request, so every call can ask for
     * cached or fresh data.
     */
    @GET("/fapi/v1/erp/catalog")
    Observable<ProductDataSource> getCatalog(@Header("Cache-Control") String cacheControl);
}
