/*
 * Pays a bill from a prepaid card account through an iLogs SOAP service, falling back to the
 * portal payment when the card is unknown there. The constructor splits a device config parameter
 * into the endpoint and header credentials and strips an "ILOGS:" prefix from the scan code.
 * runTask runs off the UI thread and does the work: it pauses the engine, posts a
 * ProcessTransaction envelope, and maps the reply to a Result. After a booked or duplicate
 * transaction it queries the card balance, then turns the Result into a response status. The
 * fields result and resultMessage are shared state: the constructor, postSoapRequest and
 * parseResponse all write them, and runTask reads them in that order. onPostExecute reports
 * success or failure depending only on whether lastException was set.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.FragmentManager;
import android.content.Context;
import android.net.TrafficStats;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.entity.AbstractHttpEntityHC4;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtilsHC4;
import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayWithILogsTask extends PosAsyncTask<PosPayOnlineRequestData, Void, PosPayOnlineResponseData> {

    @Inject
    PosEngine posEngine;
    @Inject
    PosManager posManager;
    @Inject
    ConfigManager configManager;
    @Inject
    ServerCommunication serverCommunication;

    private PosPayOnlineRequestData aData;

    /**
     * Stays null until the constructor, postSoapRequest or parseResponse assigns it; a value that
     * is already set when runTask starts means the config could not be read.
     */
    private Result result;
    private String resultMessage;
    /**
     * This value and the three after it come from the config string with '<' escaped, so they can
     * be placed directly into the XML header.
     */
    private String tenantKey;
    private String userName;
    private String password;
    private String host;
    private String storeName;
    private String deviceId;

    public static enum Result {
        Success, CardUnknown, InvalidAmount, InsufficientBalance, CardInactive, BalanceExceeded, Duplicate, GeneralFail
    }

    /**
     * A parameter that is missing, empty, or starts with "X" or "//" counts as switched off. For
     * example, "Xhost;t;u;p" disables iLogs, and "host;t;u;p" enables it.
     */
    public static boolean isILogsConfigured(ConfigManager config) {
        String cfg = null;
        if (config.isConfigured()) cfg = config.getDeviceConfiguration().specialParam("pos.payment.iLogs");
        return cfg != null && !cfg.isEmpty() && !cfg.startsWith("X") && !cfg.startsWith("//");
    }

    protected Logger logger = LoggerFactory.getLogger(getClass());

    private BigMoney totalAmount = null;
    private BigMoney responseAmount = null;

    /**
     * runTask writes this field on the worker thread and onPostExecute reads it on the UI thread;
     * every null return from runTask sets it first.
     */
    private volatile Exception lastException = null;

    public PayWithILogsTask(Context context, FragmentManager fragmentManager, PosPayOnlineRequestData aData) {
        super(context, fragmentManager);

        // Injection has to come first, because the config lookup below reads configManager.
        PosApplication.getInstance().getObjectGraph().inject(this);

        this.aData = aData;
        // Removes the six-character prefix, so "ILOGS:1234" becomes "1234". runTask adds it back
        // on the caller's request object after a Success or Duplicate.
        if (aData.scanCode.startsWith("ILOGS:")) {
            aData.scanCode = aData.scanCode.substring(6);
        }

        // The expected form is host;tenantKey;userName;password. Any other token count stores
        // GeneralFail with "Config invalid", and runTask throws on it before any request is sent.
        String cfg = configManager.getDeviceConfiguration().specialParam("pos.payment.iLogs");
        String[] tok = cfg.split(";");
        if (tok.length != 4) {
            logger.error("invalid iLogs config string: " + tok.length);
            result = Result.GeneralFail;
            resultMessage = "Config invalid";
            return;
        }

        host = tok[0].replaceAll("<", "&lt;");
        tenantKey = tok[1].replaceAll("<", "&lt;");
        userName = tok[2].replaceAll("<", "&lt;");
        password = tok[3].replaceAll("<", "&lt;");
        storeName = configManager.getDeviceConfiguration().pos.store.name.replaceAll("<", "&lt;");
        // A POS number of 3 gives "POS#3", which is sent as the deviceId element.
        deviceId = "POS#" + configManager.getDeviceConfiguration().pos.posNumber;
    }

    @Override
    public PosPayOnlineResponseData runTask() {

        try {
            // The exception thrown here is caught below, so a config failure reaches onPostExecute
            // as lastException.
            if (result != null) {
                throw new RuntimeException(result + ":" + resultMessage);
            }

            logger.info("request online payment account='{}' amount={} bill={}", aData.scanCode, aData.grossAmount, aData.billId);

            // The engine stays paused during the remote calls; each exit path, including the
            // catch, calls resume.
            posEngine.pause();
            // A transport failure makes postSoapRequest return null, and parseResponse then turns
            // that into GeneralFail "no response". A non-200 reply still returns its body, which
            // is parsed and can overwrite the GeneralFail if it contains a success element.
            parseResponse(postSoapRequest(buildPaymentEnvelope()));

            // The balance is queried only after a booked transaction or a duplicate, since both
            // count as paid. A failed query leaves the booked result as it is.
            if (Result.Success.equals(result) || Result.Duplicate.equals(result)) {
                final Result booked = result;
                // When the balance reply has no amount element, responseAmount and totalAmount
                // stay null, and the response carries null balances.
                parseAmount(postSoapRequest(buildCardInfoEnvelope()));
                result = booked;
            }

            PosPayOnlineResponseData.Status status;
            if (result == Result.Success) {
                status = PosPayOnlineResponseData.Status.SUCCESS;
                // The prefix is put back on the shared request object for the booked case; the
                // Duplicate branch below does the same.
                aData.scanCode = "ILOGS:" + aData.scanCode;
            } else if (result == Result.Duplicate) {
                status = PosPayOnlineResponseData.Status.SUCCESS_PREVIOUS;
                aData.scanCode = "ILOGS:" + aData.scanCode;
            } else if (result == Result.CardUnknown) {
                // An account that iLogs does not know is paid through the portal with the
                // prefix-stripped scan code. The portal's response is returned as is, and any
                // exception is recorded in lastException.
                try {
                    logger.info("ilogs fallback request online payment account='{}' amount={} bill={}", aData.scanCode,
                            aData.grossAmount, aData.billId);
                    posEngine.pause();

                    PosPayOnlineResponseData data = serverCommunication.payOnline(aData);

                    posEngine.resume();

                    logger.info("ilogs fallback successful online payment in portal account='{}' amount={} bill={} result={} old={} new={}",
                            aData.scanCode, aData.grossAmount, aData.billId, data.status, data.oldBalance, data.newBalance);
                    return data;

                } catch (Exception e) {
                    logger.warn("PayWithILogsTask.doExecuteTask ilogs fallback", e);
                    lastException = e;
                    posEngine.resume();
                    return null;
                }
            } else if (result == Result.CardInactive) {
                status = PosPayOnlineResponseData.Status.ACCOUNT_INACTIVE;
            } else if (result == Result.InsufficientBalance) {
                status = PosPayOnlineResponseData.Status.NO_CREDIT;
            } else {
                // InvalidAmount, BalanceExceeded, GeneralFail and a still-null result all end
                // here. For example, an empty reply gives "PAYFAIL:GeneralFail:no response".
                throw new RuntimeException("PAYFAIL:" + result + ":" + resultMessage);
            }

            // Only parseAmount sets the two amounts, so they are null for the CardInactive and
            // InsufficientBalance statuses.
            PosPayOnlineResponseData data = new PosPayOnlineResponseData(status, totalAmount, responseAmount);
            posEngine.resume();

            logger.info("successful status={} online payment in portal account='{}' amount={} bill={} result={} old={} new={}",
                    data.status, aData.scanCode, aData.grossAmount, aData.billId, data.status, data.oldBalance, data.newBalance);

            return data;

        } catch (Exception e) {
            // This catch covers the config check, the PAYFAIL throw, and parse errors such as a
            // non-numeric error code or amount.
            lastException = e;
            posEngine.resume();
            return null;
        }
    }

    /**
     * Show progress dialog here.
     */
    @Override
    protected void onPreExecute() {
        showProgressDialog(R.string.onlinepayment_progress);
    }

    @Override
    protected void onPostExecute(PosPayOnlineResponseData aResponseData) {
        dismissProgressDialog();

        // The outcome depends only on lastException, not on whether aResponseData is null.
        if (lastException == null) {
            fireSuccess(aResponseData);
        } else {
            logger.warn("PayWithOnlineAccountTask failure", lastException);
            fireFailure(lastException);
        }
    }

    private String buildPaymentEnvelope() {

        // The transaction number joins tenant, store, POS, compact booking date, shift and bill id
        // with "/". For example, tenant 7, store 12, POS 3, shift 45 and bill 1001 give "7/12/3/"
        // + date + "/45/1001".
        String billNumer = configManager.getDeviceConfiguration().tenantId + "/" + configManager.getDeviceConfiguration().pos.store.number + "/"
                + configManager.getDeviceConfiguration().pos.posNumber + "/" + posManager.getBookingDate().toCompactString() + "/" + posManager.getShiftId() + "/"
                + aData.billId;
        Bill bill = posEngine.loadBill(aData.billId);

        StringBuilder b = new StringBuilder();
        b.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:typ=\"http://ilogs.com/ipcp/v1/common/types\" xmlns:par=\"http://ilogs.com/ipcp/v1/prepaidcardservice/parameters\">\n");
        b.append("   <soapenv:Header>\n");
        b.append("      <typ:IpcpHeader>\n");
        b.append("         <typ:tenantKey>").append(tenantKey).append("</typ:tenantKey>\n");
        b.append("         <typ:userName>").append(userName).append("</typ:userName>\n");
        b.append("         <typ:password>").append(password).append("</typ:password>\n");
        b.append("      </typ:IpcpHeader>\n");
        b.append("   </soapenv:Header>\n");
        b.append("   <soapenv:Body>\n");
        b.append("<par:ProcessTransaction>\n");
        b.append("    <par:cardGuid>").append(aData.scanCode.replaceAll("<", "&lt;")).append("</par:cardGuid>\n");
        // A positive gross amount is a DEBIT; zero or a negative amount is a CREDIT.
        b.append("    <par:type>").append(aData.grossAmount.isPositive() ? "DEBIT" : "CREDIT").append("</par:type>\n");
        b.append("    <par:date>").append(DateUtil.formatIsoMillis(bill.timestamp)).append("</par:date>\n");
        b.append("    <par:isOfflineTransaction>false</par:isOfflineTransaction>\n");
        // The amount is sent in minor units with its sign flipped. A gross of 12.50 EUR becomes
        // -1250, and a refund of -5.00 EUR becomes 500.
        b.append("    <par:amount>").append(0 - aData.grossAmount.getAmountMinorInt()).append("</par:amount>\n");
        b.append("    <par:transactionDetails>Zahlung IMPALA netPOS</par:transactionDetails>\n");
        b.append("    <par:systemId>").append(storeName).append("</par:systemId>\n");
        b.append("    <par:deviceId>").append(deviceId).append("</par:deviceId>\n");
        b.append("<par:consumedProductId>1</par:consumedProductId>\n");
        b.append("<par:transactionNumber>").append(billNumer).append("</par:transactionNumber>\n");
        b.append("</par:ProcessTransaction>\n");
        b.append("</soapenv:Body>\n");
        b.append("</soapenv:Envelope>");
        String request = b.toString();
        // the password is masked in the log output
        logger.info("***PAYREQ***\n" + request.replace("<typ:password>" + password + "</typ:password>", "<typ:password>***</typ:password>"));
        return request;
    }

    /**
     * Uses the same header as the payment envelope but a GetCardInfo body that carries only the
     * card guid, and it is not logged.
     */
    private String buildCardInfoEnvelope() {
        StringBuilder b = new StringBuilder();
        b.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:typ=\"http://ilogs.com/ipcp/v1/common/types\" xmlns:par=\"http://ilogs.com/ipcp/v1/prepaidcardservice/parameters\">\n");
        b.append("   <soapenv:Header>\n");
        b.append("      <typ:IpcpHeader>\n");
        b.append("         <typ:tenantKey>").append(tenantKey).append("</typ:tenantKey>\n");
        b.append("         <typ:userName>").append(userName).append("</typ:userName>\n");
        b.append("         <typ:password>").append(password).append("</typ:password>\n");
        b.append("      </typ:IpcpHeader>\n");
        b.append("   </soapenv:Header>\n");
        b.append("   <soapenv:Body>\n");
        b.append("      <par:GetCardInfo>\n");
        b.append("         <par:cardGuid>").append(aData.scanCode.replaceAll("<", "&lt;")).append("</par:cardGuid>\n");
        b.append("      </par:GetCardInfo>\n");
        b.append("   </soapenv:Body>\n");
        b.append("</soapenv:Envelope>");
        String request = b.toString();
        return request;
    }

    private String postSoapRequest(String xml) {
        // Only the host comes from config; the scheme and service path are fixed.
        HttpPostHC4 post = new HttpPostHC4("https://" + host + "/iPCP/services/PrepaidCardService");
        // 60 * 1000 milliseconds gives both the connect timeout and the socket read timeout 60
        // seconds.
        HttpConnectionParams.setConnectionTimeout(post.getParams(), 60 * 1000);
        HttpConnectionParams.setSoTimeout(post.getParams(), 60 * 1000);
        AbstractHttpEntityHC4 entity = new StringEntityHC4(xml, "UTF-8");
        entity.setContentEncoding(ContentType.TEXT_XML.getCharset().name());
        entity.setContentType(ContentType.TEXT_XML.getMimeType());
        // Turning off chunking makes the body go out with a Content-Length header.
        entity.setChunked(false);
        post.setEntity(entity);

        // Tags this thread's socket traffic so that Android network statistics can attribute it.
        TrafficStats.setThreadStatsTag(0x73530002);

        HttpClientBuilder clientBuilder = HttpClients.custom();
        // Each call builds a new client rather than sharing one between the payment and balance
        // requests.
        CloseableHttpClient closeableHttpClient = clientBuilder.build();
        CloseableHttpResponse response;
        try {
            response = closeableHttpClient.execute(post);
        } catch (Exception e) {
            logger.error("Failed http request: " + post, e);

            try {
                closeableHttpClient.close();
            } catch (IOException ioe) {
                logger.warn("could not release http connection!", ioe);
            }

            // The exception text stored here is later replaced by "no response" when parseResponse
            // receives the null.
            result = Result.GeneralFail;
            resultMessage = e + "";
            return null;
        }

        int statusCode = response.getStatusLine().getStatusCode();

        // The error body is kept as resultMessage, but execution continues to the body read below
        // instead of returning.
        if (statusCode != HttpStatus.SC_OK) {
            result = Result.GeneralFail;

            if (response.getEntity() != null) {
                try {
                    resultMessage = EntityUtilsHC4.toString(response.getEntity());
                } catch (Exception e) {
                    resultMessage = "could not read error message due to " + e.toString();
                }
            } else {
                resultMessage = "unknown";
            }
            logger.error("http status code " + statusCode + "; error: " + resultMessage);
        }

        if (response.getEntity() != null) {
            try {
                String em = EntityUtilsHC4.toString(response.getEntity());
                logger.info("***RESPONSE***\n" + em);
                return em;
            } catch (IOException e2) {
                result = Result.GeneralFail;
                resultMessage = "could not read error message due to " + e2.toString();
            }
        } else {
            result = Result.GeneralFail;
            resultMessage = "null response";
        }

        return null;
    }

    private void parseResponse(String res) {
        // An empty or all-whitespace reply is treated the same as no reply.
        if (res == null || res.trim().isEmpty()) {
            result = Result.GeneralFail;
            resultMessage = "no response";
            return;
        }

        // Without DOTALL, '.' does not match line breaks, so the element must sit on one line. The
        // greedy group captures up to the last closing tag on that line.
        Pattern p = Pattern.compile(".*<success>(.*)<\\/success>.*");
        Matcher m = p.matcher(res);

        if (m.find()) {
            logger.info("***SUCCESS***" + m.group(1) + "*");
            // Boolean.valueOf yields true only for "true", ignoring case. A reply that lacks a
            // success element leaves result unchanged, which for a null result ends in the PAYFAIL
            // throw.
            Boolean success = Boolean.valueOf(m.group(1));
            if (success) {
                result = Result.Success;
                // "ns." accepts any single-character namespace suffix, such as ns2. After a
                // success, resultMessage holds the transaction id.
                p = Pattern.compile(".*<ns.:transactionId>(.*)<\\/ns.:transactionId.*");
                m = p.matcher(res);
                if (m.find()) {
                    logger.info("***TXID***" + m.group(1) + "*");
                    resultMessage = m.group(1);
                }
            } else {
                // The error code must come before the description on the same line; if there is no
                // match, result is left unchanged.
                p = Pattern.compile(".*<errorCode>(.*)<\\/errorCode>.*<errorDescription>(.*)<\\/errorDescription>.*");
                m = p.matcher(res);
                if (m.find()) {
                    logger.info("***ERROR***" + m.group(1) + "*" + m.group(2) + "*");
                    // A non-numeric code throws NumberFormatException here, which runTask's catch
                    // records.
                    int code = Integer.parseInt(m.group(1));
                    // Codes 0 and 6 are treated as authentication failures; for example, code 6
                    // gives "auth fail 6". Code 14 becomes Duplicate, which runTask treats as
                    // already paid. Codes not listed, such as 2, fall to the default case.
                    switch (code) {
                        case 0:
                        case 6:
                            result = Result.GeneralFail;
                            resultMessage = "auth fail " + code;
                            break;
                        case 1:
                            result = Result.CardUnknown;
                            break;
                        case 3:
                            result = Result.InvalidAmount;
                            break;
                        case 4:
                            result = Result.InsufficientBalance;
                            break;
                        case 5:
                            result = Result.CardInactive;
                            break;
                        case 7:
                            result = Result.BalanceExceeded;
                            break;
                        case 14:
                            result = Result.Duplicate;
                            resultMessage = "Duplicate";
                            break;
                        default:
                            result = Result.GeneralFail;
                            resultMessage = "err " + result;
                            break;
                    }
                }
            }
        }
    }

    private void parseAmount(String res) {
        if (res == null) return;
        // The amount is read as a long in minor units with EUR fixed, so "2350" becomes 23.50 EUR.
        // Adding a gross of 12.50 EUR gives a totalAmount of 36.00 EUR. A gross amount in another
        // currency makes plus throw, and a non-numeric amount makes Long.valueOf throw.
        Pattern p = Pattern.compile(".*<ns.:amount>(.*)<\\/ns.:amount>.*");
        Matcher m = p.matcher(res);

        if (m.find()) {
            logger.info("***AMOUNT***" + m.group(1) + "*");
            responseAmount = BigMoney.ofMinor(CurrencyUnit.EUR, Long.valueOf(m.group(1)));
            totalAmount = responseAmount.plus(aData.grossAmount);
        }
    }
}
