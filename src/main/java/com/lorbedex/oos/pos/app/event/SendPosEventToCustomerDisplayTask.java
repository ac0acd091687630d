/*
 * Sends one PosEvent to the customer display as an HTTP POST of the event's Java-serialized form,
 * as a Runnable. The constructor injects PosEngine from the application object graph. run builds a
 * client with timeouts from HostConfiguration, posts the event and logs the response status. For a
 * SumUp payment request, it maps that status either to recording a card payment or to showing the
 * SumUp failure. Exceptions are logged and never rethrown to the caller.
 */
package com.lorbedex.oos.pos.app.event;

import android.content.Context;
import android.net.TrafficStats;

import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.payment.PayWithSumupDialogFragment;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBaseHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.SerializableEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendPosEventToCustomerDisplayTask implements Runnable {

    private final static Logger log = LoggerFactory.getLogger(SendPosEventToCustomerDisplayTask.class);

    /**
     * Java-serialized into the request body, so everything it holds must be serializable.
     */
    private final PosEvent event;
    private final HostConfiguration hostConfiguration;
    @Inject
    PosEngine posEngine;

    public SendPosEventToCustomerDisplayTask(PosEvent event, Context context,
            HostConfiguration hostConfiguration) {
        this.event = event;
        this.hostConfiguration = hostConfiguration;
        // Injection happens at construction, so the object graph must be ready when the task is
        // created, not only when it runs; run relies on posEngine only for the SumUp success path.
        PosApplication.getInstance().getObjectGraph().inject(this);
    }

    @Override
    public void run() {

        // Without a host configuration nothing is sent, and a SumUp request gets neither a payment
        // nor a failure message.
        if (hostConfiguration == null) {
            return;
        }
        try {

            // Tags socket traffic from this thread so Android's network statistics can attribute
            // it; the tag is set on the thread and stays there after run returns.
            TrafficStats.setThreadStatsTag(6565);

            HttpClientBuilder httpClientBuilder = HttpClients.custom();
            // The same maximum timeout bounds both opening the connection and waiting for a pooled
            // connection.
            RequestConfig.Builder requestBuilder =
                    RequestConfig.custom().setConnectTimeout(hostConfiguration.getMaxTimeoutInMillis())
                            .setConnectionRequestTimeout(hostConfiguration.getMaxTimeoutInMillis());
            httpClientBuilder.setDefaultRequestConfig(requestBuilder.build());

            // A fresh client is built for each event and closed in the finally block below, so no
            // connection outlives one run.
            CloseableHttpClient httpClient = httpClientBuilder.build();

            HttpEntityEnclosingRequestBaseHC4 httpRequestBase = new HttpPostHC4(hostConfiguration.toUri());
            try {
                // SerializableEntityHC4 writes the event with Java serialization; the receiver
                // must be able to deserialize the same PosEvent classes.
                SerializableEntityHC4 entityHC4 = new SerializableEntityHC4(event);
                entityHC4.setContentType(ContentType.APPLICATION_OCTET_STREAM.getMimeType());
                // Sent with a fixed Content-Length instead of chunked transfer encoding.
                entityHC4.setChunked(false);
                httpRequestBase.setEntity(entityHC4);

                CloseableHttpResponse httpResponseBase = httpClient.execute(httpRequestBase);
                log.info("sent message #{} to customer display. response={}", event.sequenceNumber,
                        httpResponseBase.getStatusLine() != null ? httpResponseBase.getStatusLine().getStatusCode() : "null");

                // Only a SumUp request event reacts to the reply: a status equal to the Success
                // code records a SUMUP card payment, one equal to the Fail code shows the failure,
                // and any other status or a missing status line changes nothing.
                if (event instanceof PosEvent.PaymentSumupRequestedEvent) {
                    if (httpResponseBase.getStatusLine() != null && httpResponseBase.getStatusLine().getStatusCode() == PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus.Success.getHttpStatusCode()) {
                        posEngine.addCardPayment(PaymentType.SUMUP, "SumUp cardreader", null, null);
                    } else if (httpResponseBase.getStatusLine() != null && httpResponseBase.getStatusLine().getStatusCode() == PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus.Fail.getHttpStatusCode()) {
                        PayWithSumupDialogFragment.showSumupFailure();
                    }
                }
                httpResponseBase.close();

            } catch (Exception e) {
                // Catches failures while serializing, sending or handling the reply, including
                // those thrown by addCardPayment; the client is still closed in finally.
                log.error("Failed http request: " + httpRequestBase, e);
            } finally {

                try {
                    httpClient.close();
                } catch (IOException ignored) {
                    log.warn("could not release http connection!", ignored);
                }

            }

        } catch (Exception e) {

            // Catches failures raised before the inner try, such as building the client or
            // creating the request from hostConfiguration.toUri().
            log.error(e.toString(), e);
        }

    }

}
