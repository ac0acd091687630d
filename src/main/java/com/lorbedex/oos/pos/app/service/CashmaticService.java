/*
 * Talks to a Cashmatic cash device over HTTP with JSON bodies. Each public operation first makes
 * sure a bearer token is current, logging in when the token is absent or past its expiry, and then
 * posts to a path under the base URL read from the device configuration. That base URL also
 * carries the login user and password in its user-info part, which login splits out. Every request
 * goes through sendRequest, which turns a non-2xx status, a nonzero protocol code or any I/O or
 * parse error into a PaymentFailedException. The token and its expiry are instance fields shared
 * by all calls on the injected singleton, and nothing here synchronizes access to them.
 */
package com.lorbedex.oos.pos.app.service;

import android.net.TrafficStats;

import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.common.util.IOUtils;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.google.gson.Gson;

import java.net.URI;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.conn.ssl.AllowAllHostnameVerifierHC4;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class CashmaticService {

    private static final Logger log = LoggerFactory.getLogger(CashmaticService.class);

    // ----------------------------
    // base protocol data structures
    // ----------------------------
    public static class GeneralRspF {
        /**
         * The -1 default means a response whose JSON lacks "code" stays nonzero, and sendRequest
         * treats it as an error; only 0 counts as success.
         */
        public int code = -1;
        public String message;
    }

    public static class LoginReqF {
        public String username;
        public String password;
    }

    public static class LoginDataRspF {
        public String token;
    }

    public static class LoginRspF extends GeneralRspF {
        public LoginDataRspF data;
    }

    /**
     * Gson serializes fields by reflection regardless of access, so the package-private amount and
     * queueAllowed are sent too; queueAllowed is never set here and always goes out as false.
     */
    public static class PaymentReqF {
        int amount;
        public String reason;
        public String reference;
        boolean queueAllowed = false;
    }

    /**
     * cancelPayment compares operation with "payment" and hasActiveTransaction compares it with
     * "idle"; getLastTransaction only logs the counters.
     */
    public static class TxDataRspF {
        public long id;
        public String end;
        public String operation;
        public String operationInfo;
        public String currency;

        public int dispensed;
        public int requested;
        public int inserted;
        public int notDispensed;
    }
    public static class TxRspF extends GeneralRspF {
        public TxDataRspF data;
    }


    @Inject
    ConfigManager configManager;

    private Gson gson = new Gson();
    /**
     * This is null until the first login that returns a token. Every public call compares it with
     * the current time and logs in again when it is null or already past.
     */
    private Date tokenExpiry;
    private String token;


    private static SSLContext createTrustAllSslContext(){
        // setup unsafe ssl context for not validating the server certificate
        try {
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }
            };

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            return sslContext;
        } catch (Exception e) {
            log.error("failed setting up insecure SSL context", e);
        }
        return null;
    }

    @SneakyThrows
    private <T extends GeneralRspF> T sendRequest(String path, Object requestData, Class<T> responseClass){
        T result = null;
        // A new client is built for every request and closed quietly in finally, whether the
        // request returned or threw.
        CloseableHttpClient httpClient = null;

        try {
            TrafficStats.setThreadStatsTag(9922);

            HttpPostHC4 post = new HttpPostHC4(buildUrl(false, path));

            // Only the login call goes out without the Authorization header, because it is the
            // call that obtains the token.
            boolean isLogin = "user/Login".equals(path);
            if (!isLogin) {
                post.setHeader("Authorization", "Bearer " + token);
            }

            httpClient = HttpClients.custom().setSslcontext(createTrustAllSslContext())
                .setHostnameVerifier(new AllowAllHostnameVerifierHC4()).build();
            HttpParams httpParams = post.getParams();
            // The connect timeout and the read timeout are each 30000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            String jsonRequest = gson.toJson(requestData);
            // login bodies carry credentials and tokens, so they are not logged
            log.info("Request " + path + ": '" + (isLogin ? "***" : jsonRequest) + "'");

            HttpEntity entity = new StringEntityHC4(jsonRequest);
            post.setEntity(entity);

            HttpResponse response = httpClient.execute(post);

            // The status range is inclusive on both ends: 204 goes on to parse the body, while 301
            // raises.
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299) {
                String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

                log.info("Result " + path + ": '" + (isLogin ? "***" : responseString) + "'");

                // If Gson parses the body to null, the next line throws a NullPointerException,
                // which the catch below wraps like any other failure.
                result = gson.fromJson(responseString, responseClass);

                log.info("Result code=" + result.code + " msg=" + result.message);

                if (result.code != 0) {
                    throw new PaymentFailedException("Cashmatic error: " + result.code + ": " + result.message);
                }
            } else {
                throw new PaymentFailedException("Cashmatic error: http/" + response.getStatusLine().getStatusCode() + " "
                        + response.getStatusLine());
            }

        } catch (Exception e){
            // The PaymentFailedExceptions thrown inside the try land here as well and are wrapped
            // a second time, so their message gains another "Cashmatic error: " prefix.
            log.error("failed performing " + path + " request", e);
            throw new PaymentFailedException("Cashmatic error: " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(httpClient);
        }
        return result;
    }

    /**
     * create url by extracting all information from the cashmatic url settings parameter
     */
    private URI buildUrl(boolean baseOnly, String path){
        // The setting counts as unset when it is null, empty, or starts with "X" or "//"; in that
        // case the method returns null, as it also does when the text cannot be parsed.
        String cashmaticUrl = configManager.getDeviceConfiguration().specialParam("pos.cashmatic.url");

        if (cashmaticUrl == null || cashmaticUrl.isEmpty() || cashmaticUrl.startsWith("X") || cashmaticUrl.startsWith("//")) {
            cashmaticUrl = null;
        }
        if (cashmaticUrl != null){
            try {
                // The base form is returned unchanged, user info included, because login reads the
                // credentials from it.
                if (baseOnly){
                    return new URI(cashmaticUrl);
                }
                // The path is appended to the raw base path, and scheme, host, port, query and
                // fragment are kept while user info is dropped. For example, base path "/api/"
                // with "user/Login" gives "/api/user/Login". The base needs a trailing slash, or
                // the result is "/apiuser/Login".
                URI baseUri = new URI(cashmaticUrl);
                URI newUri = new URI(baseUri.getScheme(), null, baseUri.getHost(), baseUri.getPort(),
                        baseUri.getRawPath() + path, baseUri.getRawQuery(), baseUri.getFragment());
                return newUri;
            } catch (Exception e1){
                log.error("failed parsing cashmatic url '" + cashmaticUrl + "'", e1);
                return null;
            }
        }
        return null;
    }


    /** cancels the running payment if there is one. returns null if no payment is running */
    public GeneralRspF cancelPayment() throws PaymentFailedException {
        // getActiveTransaction logs in when needed, so the cancel call reuses a valid token. An
        // active operation other than "payment", such as a withdrawal, is left running and yields
        // null.
        TxRspF tx = getActiveTransaction();
        if (tx.data != null && "payment".equals(tx.data.operation)){
            return sendRequest("transaction/CancelPayment", "", GeneralRspF.class);
        }
        return null;
    }


    /** get the active transaction, logging in first if the token is missing or expired */
    public TxRspF getActiveTransaction(){
        // getLastTransaction and startPayment repeat this check. A login that yields no token
        // leaves tokenExpiry unchanged, so the next call tries to log in again.
        if (tokenExpiry == null || tokenExpiry.before(new Date())){
            log.info("current token empty or expired (" + DateUtil.formatIsoMillis(tokenExpiry) + ")");
            login();
        }
        return sendRequest("device/ActiveTransaction", "", TxRspF.class);
    }

    /** check if there is an active transaction */
    public boolean hasActiveTransaction(){
        TxRspF tx = getActiveTransaction();

        // A response without data counts as no active transaction. Any other operation value, even
        // null, counts as active, because only "idle" is excluded.
        if (tx == null || tx.data == null){
            return false;
        }

        return !"idle".equals(tx.data.operation);
    }

    /** perform login (get new auth token for subsequent calls) */
    public void login(){
        LoginReqF req = new LoginReqF();

        // The URL in its base form keeps the "user:password" user info that the lines below read.
        URI url = buildUrl(true, "");

        if (url == null){
            return;
        }

        try {
            // A missing user info or a missing colon throws here. The error is only logged, and
            // the login request is still sent with null fields. A password that itself contains
            // ':' is cut at that colon.
            String[] userData = url.getUserInfo().split(":");

            req.username = userData[0];
            req.password = userData[1];
        } catch (Exception e){
            log.error("failed parsing cashamtic url auth info", e);
        }

        LoginRspF response = sendRequest("user/Login", req, LoginRspF.class);
        // Only a non-blank token updates the state; otherwise the previous token and expiry stay
        // in place.
        if (response.data != null && StringHelper.hasText(response.data.token)){
            token = response.data.token;

            // set expiry 13 minutes in the future
            tokenExpiry = new Date(System.currentTimeMillis() + 13 * 60 * 1000);
            log.info("new cashmatic token. validity=" + DateUtil.formatIso(tokenExpiry));
        }
    }

    /** returns information on last valid cashmatic transaction */
    public TxRspF getLastTransaction() {
        if (tokenExpiry == null || tokenExpiry.before(new Date())) {
            log.info("current token empty or expired (" + DateUtil.formatIsoMillis(tokenExpiry) + ")");
            login();
        }

        TxRspF txRsp = sendRequest("device/LastTransaction", "", TxRspF.class);
        // data can be null, so the counters are logged only when it is present.
        if (txRsp.data != null) {
            log.info("result: ops=" + txRsp.data.operation
                    + " in=" + txRsp.data.inserted
                    + " out=" + txRsp.data.dispensed
                    + " fail=" + txRsp.data.notDispensed);
        }

        return txRsp;
    }

    /**
     * start a payment
     */
    public void startPayment(BigMoney money, String reference){
        if (tokenExpiry == null || tokenExpiry.before(new Date())){
            log.info("current token empty or expired (" + DateUtil.formatIsoMillis(tokenExpiry) + ")");
            login();
        }

        PaymentReqF req = new PaymentReqF();

        // amount in cent
        req.amount = money.abs().getAmountMinorInt();

        req.reason = "POS";
        req.reference = reference;

        String requestPath = money.isPositiveOrZero() ? "transaction/StartPayment" : "transaction/StartWithdrawal";

        // The response body is not used beyond the code check inside sendRequest, which raises on
        // any failure.
        sendRequest(requestPath, req, GeneralRspF.class);
    }
}
