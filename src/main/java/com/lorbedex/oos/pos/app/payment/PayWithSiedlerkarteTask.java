/*
 * Sends a loyalty-card booking for one of three wallets to a remote loyalty service and records
 * the outcome in the POS engine. The constructor upper-cases the card number. runTask adds the
 * channel id from device configuration, pauses the engine, posts the request data as JSON with a
 * bearer token, parses the JSON reply and resumes the engine whenever it was paused. onPostExecute
 * then acts on a reply with code 200, depending on the wallet: it shows a message, adds a voucher
 * payment, or books the old and new balances. It reports the outcome through fireSuccess or
 * fireFailure. setBillContext must be called before the task runs if the balance wallet is to void
 * a bill.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.FragmentManager;
import android.content.Context;
import android.net.TrafficStats;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientPaymentRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtilsHC4;
import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.joda.money.MoneyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayWithSiedlerkarteTask extends PosAsyncTask<PayWithSiedlerkarteTask.SiedlerkarteRequestData, Void, PayWithSiedlerkarteTask.SiedlerkarteResponseData> {
    @Inject
    PosEngine posEngine;
    @Inject
    ConfigManager configManager;
    protected Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Gson serializes this object as it stands, so every public field, including channelId set in
     * runTask, ends up in the JSON body.
     */
    private SiedlerkarteRequestData requestData;

    /**
     * Set only in runTask's catch block. A non-null value sends onPostExecute to its failure
     * branch. The field is volatile so that the write in runTask is visible where onPostExecute
     * reads it.
     */
    private volatile Exception lastException = null;
    /**
     * One instance both writes the request and parses the reply.
     */
    private Gson gson = new Gson();

    // settings for adding a payment:
    private Long billId = null;
    private String billTag = null;
    /**
     * Boxed, so these stay null until setBillContext runs. voidBill is reached only when billId is
     * non-null, and setBillContext sets billId together with these flags.
     */
    private Boolean bookingFlag = null;
    private Boolean settleFlag = null;

    /**
     * The card number is upper-cased once, here, so the JSON body and the "SK-GH:" references
     * built in onPostExecute use the same form. A null card number throws NullPointerException in
     * this constructor. The caller's request object is modified, not copied.
     */
    public PayWithSiedlerkarteTask(final Context context, FragmentManager fragmentManager, SiedlerkarteRequestData requestData) {
        super(context, fragmentManager);
        this.requestData=requestData;
        this.requestData.loyaltyCardNumber=this.requestData.loyaltyCardNumber.toUpperCase();
    }

    @Override
    public SiedlerkarteResponseData runTask() {
        SiedlerkarteResponseData respData = null;
        // Tracks whether pause() completed, so that resume() in finally runs only for a pause that
        // actually happened; a failure in the config lookup skips both.
        boolean paused = false;
        try {
            final String channelId = configManager.getDeviceConfiguration().specialParam("pos.siedlerkarte.channelId");
            // Written before serialization so the channel id is part of the JSON sent.
            requestData.channelId=channelId;
            posEngine.pause();
            paused = true;
            HttpPostHC4 req = new HttpPostHC4("https://loyalty-api.example/openloyalty/transactionkasse");
            // The connect and socket timeouts are both 60000 ms (60 s), so one call can block for
            // longer than a minute overall.
            HttpConnectionParams.setConnectionTimeout(req.getParams(), 60000);
            HttpConnectionParams.setSoTimeout(req.getParams(), 60000);
            String s = gson.toJson(requestData);
            log.info("***REQ***" + s);
            // The body is UTF-8 JSON and not chunked, so the request carries a fixed length.
            StringEntityHC4 ent = new StringEntityHC4(s, "UTF-8");
            ent.setContentType(ContentType.APPLICATION_JSON.getMimeType());
            ent.setChunked(false);
            req.addHeader("Authorization", "Bearer " + configManager.getDeviceConfiguration().specialParam("pos.siedlerkarte.jwt"));
            req.setEntity(ent);
            // Tags this thread's network traffic for Android TrafficStats accounting.
            TrafficStats.setThreadStatsTag(0x73530002);
            // Try-with-resources closes the response and then the client, even when execute or
            // reading throws.
            try (CloseableHttpClient httpClient = HttpClients.custom().build();
                 CloseableHttpResponse resp = httpClient.execute(req)) {
                if (resp.getEntity() != null) {
                    try {
                        final String tmpS = EntityUtilsHC4.toString(resp.getEntity());
                        log.info("***RESPONSE***\n" + tmpS);
                        // code, message and the amounts come from the JSON body; the HTTP status
                        // is read only in the two fallback branches. Gson returns null for an
                        // empty body, which onPostExecute reports as "no response".
                        respData = gson.fromJson(tmpS, SiedlerkarteResponseData.class);
                    } catch (IOException t1) {
                        // On a read failure, code is the HTTP status and message carries the
                        // exception text.
                        respData = new SiedlerkarteResponseData();
                        respData.code = resp.getStatusLine().getStatusCode();
                        respData.message = "ERROR: " + t1;
                    }
                } else {
                    respData = new SiedlerkarteResponseData();
                    respData.code = resp.getStatusLine().getStatusCode();
                    respData.message = "ERROR: no response";
                }
            }
        } catch (Exception e) {
            // Every failure path ends here, including the config lookup and the pause.
            log.warn("PayWithSiedlerkarteTask.doExecuteTask", e);
            lastException = e;
            return null;
        } finally {
            if (paused) {
                posEngine.resume();
            }
        }
        return respData;
    }

    /**
     * Set params for a payment to be added.
     *
     * @param billId If present, payment will also be added to this bill.
     * @return This PayWithSiedlerkarteTask (for chaining).
     */
    public PayWithSiedlerkarteTask setBillContext(final Long billId, final String billTag, final boolean prsnalizedSelected, final boolean nonPrsnalizedBooked) {
        // Only the guthaben path uses these, and only on a non-client engine. A null billId means
        // no bill is touched. prsnalizedSelected and nonPrsnalizedBooked are passed on to
        // voidBill as bookingFlag and settleFlag.
        this.billId = billId;
        this.billTag = billTag;
        this.bookingFlag = prsnalizedSelected;
        this.settleFlag = nonPrsnalizedBooked;
        return this;
    }

    @Override
    protected void onPostExecute(final SiedlerkarteResponseData result) {
        dismissProgressDialog();
        if (lastException == null && result != null && result.code == 200) {
            // The knoedel wallet only shows the reply message and leaves the engine untouched.
            if (requestData.wallet == SiedlerkarteRequestData.Wallet.knoedel) {
                DialogHelper.showMessageText(R.string.siedlerkarte,context.getString(R.string.siedler_knoedel_booked)+"\n"+result.message,null,getContext());
            } else if (requestData.wallet == SiedlerkarteRequestData.Wallet.gutschein) {
                try {
                    // A grossValue that is not a decimal number throws NumberFormatException,
                    // which the catch below does not handle.
                    BigMoney a = BigMoney.of(CurrencyUnit.EUR, new BigDecimal(requestData.grossValue));
                    BigMoney b = BigMoney.of(CurrencyUnit.EUR, result.gutscheinWert);
                    BigMoney min = MoneyUtils.min(a, b).negated();
                    posEngine.addPayment(min, "Siedlerkarte Gutschein");
                    // On a client engine a sync request follows the payment, with the worker
                    // update skipped. fireSuccess still runs afterwards.
                    if (posEngine.isClient()) {
                        final ClientSyncRequestFacade d = posEngine.asPosEngineClient().createSyncRequest();
                        final PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(context, getFragmentManager(), configManager, d);
                        syncTask.setSkipWorkerUpdate(true);
                        syncTask.execute();
                    }
                } catch (IllegalPosOperationException t1) {
                    log.warn("PayWithSiedlerkarteTask failure", t1);
                    fireFailure(t1);
                    return;
                }
            } else if (requestData.wallet == SiedlerkarteRequestData.Wallet.guthaben) {
                try {
                    // The old and new balances are converted from double amounts in EUR.
                    BigMoney old = BigMoney.of(CurrencyUnit.EUR, result.oldBalance);
                    BigMoney cur = BigMoney.of(CurrencyUnit.EUR, result.newBalance);
                    if (posEngine.isClient()) {
                        PosEngineClientPaymentTask task;
                        // On a client the payment goes out as a payment request and the method
                        // returns. Neither addTipPayment nor fireSuccess runs on this path.
                        ClientPaymentRequestFacade f = posEngine.asPosEngineClient().buildPaymentRequest(PaymentType.ONLINE, requestData.loyaltyCardNumber, "SK-GH:"+requestData.loyaltyCardNumber, null, null);
                        f.oldBalance = old.toString();
                        f.newBalance = cur.toString();
                        task = new PosEngineClientPaymentTask(context, getFragmentManager(), configManager, f);
                        task.execute();
                        return;
                    } else if (billId!=null) {
                        posEngine.voidBill(billId, billTag, PaymentType.ONLINE, "SK-GH:"+requestData.loyaltyCardNumber, old, cur, bookingFlag, settleFlag, null, null);
                    }
                    posEngine.addTipPayment(old, cur, "SK-GH:"+requestData.loyaltyCardNumber);
                } catch (IllegalPosOperationException | VoidFailedException t1) {
                    // The failure dialog shows the exception text in parentheses before reporting
                    // the failure.
                    DialogHelper.showMessageText(R.string.siedler_fail,"("+t1+")",null,getContext());
                    log.warn("PayWithSiedlerkarteTask failure", t1);
                    fireFailure(t1);
                    return;
                }
            }
            // Also reached when wallet is null, in which case nothing is booked.
            fireSuccess(result);
        } else {
            // The text shown is the first available of the exception, the reply message, or "no
            // response". For example, an empty HTTP 502 reply gives code 502 and shows "(ERROR: no
            // response)". In that case fireFailure receives null.
            DialogHelper.showMessageText(R.string.siedler_fail,"("+((lastException != null) ? lastException : (result != null) ? result.message : "no response")+")",null,getContext());
            log.warn("PayWithSiedlerkarteTask failure", lastException);
            fireFailure(lastException);
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog shown here is closed first thing in onPostExecute.
        showProgressDialog(R.string.onlinepayment_progress);
    }

    /**
     * Gson uses the field names as JSON keys and writes enum constants by name. grossValue stays a
     * string until onPostExecute parses it as a BigDecimal.
     */
    static public class SiedlerkarteRequestData {
        public String posTxId;
        public String loyaltyCardNumber;
        public String grossValue;
        public String channelId;
        public Wallet wallet;

        public enum Wallet {
            gutschein, guthaben, knoedel
        }
    }

    /**
     * Gson fills fields by matching names. A reply without "code" leaves it at 0, which counts as
     * a failure.
     */
    static public class SiedlerkarteResponseData {
        public int code; // 200=ok, other are errors
        public String message;
        public String transactionId;
        public double gutscheinWert; // in EUR
        public double oldBalance; // in EUR
        public double newBalance; // in EUR
    }
}
