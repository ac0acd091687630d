/*
 * Talks to an external card-payment app through Android intents. startTransaction,
 * repeatLastMessage, startReconciliation and the switch-connect request each launch an activity
 * with a fixed request code, and the host passes the reply back into onPaymentResult or
 * onReconciliationResult. Login, logoff and payment replies become one
 * SPaymentPaymentResultWrapper, which is kept in a single field until takePaymentResult hands it
 * out and clears it. When the calling fragment is already resumed, its checkPaymentResult runs at
 * once. A payment refused because the app is not logged in starts a login request instead, and
 * reconciliation replies print a receipt and show a toast without storing anything.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * inter-intent service for dealing with results from spayment app
 *
 */
@Singleton
public class SPaymentService {

    public enum Mode {
        Payment, PostVoid, OnlineCharge
    }

    protected Logger logger = LoggerFactory.getLogger(SPaymentService.class);

    /**
     * Sent by name in the TransactionType extra; startTransaction chooses between the first two by
     * the sign of the amount.
     */
    private enum SPosTransactionType {
        CardPayment,
        PaymentRefund,
        PaymentReversal;
    }

    /**
     * Holds at most one result between an onPaymentResult call and the next takePaymentResult; a
     * newer result overwrites one that was not read yet.
     */
    private PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper paymentResult;

    /**
     * Collects the content of every <Text>...</Text> element, adding a newline after each one.
     * Because . does not match line breaks, each match stays within one line, e.g.
     * "<Text>Total</Text>\n<Text>12,50</Text>" gives "Total\n12,50\n". Returns null when
     * StringHelper.hasText rejects the message and when nothing matches, so callers get null
     * rather than an empty string.
     */
    public static String extractText(String message) {
        if (!StringHelper.hasText(message)) return null;
        StringBuilder sb = new StringBuilder();
        Pattern pattern = Pattern.compile("<Text>(.*)</Text>", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            sb.append(matcher.group(1));
            sb.append("\n");
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Sends the connect action with request code 7301 when login is true, otherwise the disconnect
     * action with 7302; onPaymentResult maps these codes back to login and logoff messages.
     */
    private void sendSwitchConnect(PosDialogFragment activity, boolean login) {
        Intent out = new Intent(login ? "de.spayment.akzeptanz.S_SWITCH_CONNECT" : "de.spayment.akzeptanz.S_SWITCH_DISCONNECT");
        out.putExtra("APP_ID", "WSM");
        activity.startActivityForResult(out, login ? 7301 : 7302);
    }

    /**
     * Returns the stored result and clears the field, so each result is consumed once; a second
     * call returns null until a new result arrives.
     */
    public PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper takePaymentResult() {
        PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper result = paymentResult;
        paymentResult = null;
        return result;
    }

    public void connectSwitch(PosDialogFragment activity) {
        sendSwitchConnect(activity, true);
    }

    /**
     * Handles only request code 7309, which startReconciliation uses; any other code throws.
     * Success requires TransactionResult ACCEPTED, and then the merchant receipt text is printed.
     * Both outcomes are reported with a toast posted through runOnUiThread, so it shows on the UI
     * thread whichever thread delivers the result.
     */
    public void onReconciliationResult(int requestCode, int resultCode, final Intent data, final Activity activity) {
        logger.info("SPayment result REQ "+requestCode+" RESULT "+resultCode);
        // The extras are dumped only when debug logging is enabled, although they are written at
        // info level.
        if (logger.isDebugEnabled()) {
            if (data != null && data.getExtras() != null)
                for (String key: data.getExtras().keySet()) {
                    logger.info("SPayment Result Extra:"+key+": "+data.getStringExtra(key));
                }
        }
        if (requestCode == 7309) {
            if (data != null && "ACCEPTED".equals(data.getStringExtra("de.spayment.akzeptanz.TransactionResult"))) {
                logger.info("SPayment reconciliation success");
                String txt = SPaymentService.extractText(data.getStringExtra("de.spayment.akzeptanz.MerchantReceipt"));
                PlainPrintable printable = new PlainPrintable(txt);
                // extractText can yield null, so printing is skipped when the printable's text is
                // null or whitespace only.
                if (printable.getText() != null && !printable.getText().trim().isEmpty()) {
                    PrinterHelper.printPlain(printable);
                }
                logger.info("SPayment reconciliation printed:\n"+txt);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.makeToast(activity, "Reconciliation ok", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a result intent the toast says nodata instead of the app's error
                        // message.
                        DialogHelper.makeToast(activity, "Reconciliation failed: "+(data != null ? data.getStringExtra("de.spayment.akzeptanz.ErrorMessage") : "nodata"), Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            throw new RuntimeException("request="+requestCode+" not supported in onActivityResultActivity()");
        }
    }

    /**
     * Turns replies to request codes 7301 (login), 7302 (logoff) and 7303 (payment or repeated
     * last message) into a freshly stored paymentResult; any other code throws. If the caller is
     * not resumed, the result waits in the field for takePaymentResult.
     */
    public void onPaymentResult(int requestCode, int resultCode, Intent data, PayWithSPaymentDialogFragment caller) {
        logger.info("SPayment result REQ "+requestCode+" RESULT "+resultCode+" DATA "+data);
        if (data != null && data.getExtras() != null)
            for (String key: data.getExtras().keySet()) {
                logger.info("SPayment Result Extra:"+key+": "+data.getStringExtra(key));
            }
        switch (requestCode) {
            case 7301: {
                if (resultCode == Activity.RESULT_OK) {
                    logger.info("SPayment login successful. can try payment again.");
                    paymentResult = new PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper();
                    paymentResult.errorMessage = "SPayment login successful. Please retry payment.";
                } else {
                    paymentResult = new PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper();
                    paymentResult.errorMessage = "SPayment login failed:"+(data != null ? data.getStringExtra("ERROR") : "nodata");
                }
                break;
            }
            case 7302: {
                if (resultCode == Activity.RESULT_OK) {
                    logger.info("SPayment logoff successful.");
                    paymentResult = new PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper();
                    paymentResult.errorMessage = "SPayment logoff successful.";
                } else {
                    paymentResult = new PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper();
                    paymentResult.errorMessage = "SPayment logoff failed:"+(data != null ? data.getStringExtra("ERROR") : "nodata");
                }
                break;
            }
            case 7303: {
                // A cancelled reply with error S_SWITCH_NOT_CONNECTED starts a login request and
                // returns without storing a result or notifying the caller. The later 7301 reply
                // then stores a message asking the user to retry.
                if (resultCode == Activity.RESULT_CANCELED && data != null && "S_SWITCH_NOT_CONNECTED".equals(data.getStringExtra("ERROR"))) {
                    logger.info("payment attempt without spayment login. trying login now");
                    connectSwitch(caller);
                    return;
                } else {
                    // A missing intent becomes a marker string that never equals ACCEPTED, so the
                    // success branch below always has non-null data.
                    String txResult = data != null ? data.getStringExtra("de.spayment.akzeptanz.TransactionResult") : "NO DATA FROM SPAYMENT";
                    paymentResult = new PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper();
                    if ("ACCEPTED".equals(txResult)) {
                        logger.info("SPayment payment success");
                        paymentResult.successMessage = "SPayment:"+data.getStringExtra("de.spayment.akzeptanz.CardCircuit")+":"+data.getStringExtra("de.spayment.akzeptanz.Merchant")+":"+data.getStringExtra("de.spayment.akzeptanz.TerminalID")+":"+data.getStringExtra("de.spayment.akzeptanz.TransactionData")+"::"+data.getStringExtra("de.spayment.akzeptanz.CardPAN");
                        // The Amount extra is parsed as an integer count of euro cents, e.g.
                        // "1250" becomes EUR 12.50.
                        paymentResult.amount = BigMoney.ofMinor(CurrencyUnit.EUR, Integer.parseInt(data.getStringExtra("de.spayment.akzeptanz.Amount")));
                        // reference takes the customer receipt text and receiptText the merchant
                        // receipt text, each through extractText and so possibly null.
                        paymentResult.reference = extractText(data.getStringExtra("de.spayment.akzeptanz.CustomerReceipt"));
                        paymentResult.receiptText = extractText(data.getStringExtra("de.spayment.akzeptanz.MerchantReceipt"));
                    } else {
                        paymentResult.errorMessage = txResult+": "+(data != null ? data.getStringExtra("de.spayment.akzeptanz.ErrorMessage") : "nodata");
                        logger.warn("SPayment fail: "+paymentResult.errorMessage);
                        // missing data or a lost connection leaves the outcome undetermined
                        if (data == null ||
                                "RESPONSE_TIMEOUT".equals(data.getStringExtra("de.spayment.akzeptanz.ErrorMessage")) || "TERMINAL_CONNECTION_LOST".equals(data.getStringExtra("de.spayment.akzeptanz.ErrorMessage"))) {
                            paymentResult.pending = true;
                        }
                    }
                }
                break;
            }
            default: {
                throw new RuntimeException("request="+requestCode+" not supported in onActivityResultPaymentFragment()");
            }
        }
        if (caller.isResumed()) {
            logger.info("SPayment caller is resumed at this point, can process directly. "+caller);
            caller.checkPaymentResult();
        }
    }

    /**
     * Asks the payment app to resend its last answer under request code 7303, so the reply goes
     * through the same payment branch as startTransaction.
     */
    public void repeatLastMessage(PosDialogFragment caller) {
        caller.startActivityForResult(new Intent("de.spayment.akzeptanz.REPEAT_LAST_MESSAGE"), 7303);
    }

    /**
     * The reply arrives under 7309 and has to be routed to onReconciliationResult, because
     * onPaymentResult throws for that code.
     */
    public void startReconciliation(Activity caller) {
        caller.startActivityForResult(new Intent("de.spayment.akzeptanz.RECONCILIATION"), 7309);
    }

    /**
     * A non-negative amount becomes CardPayment and a negative one PaymentRefund. The absolute
     * value is sent as a string in minor units, e.g. -12.50 EUR gives PaymentRefund with Amount
     * "1250". Currency, language and the zero tip and tax are fixed, and id goes out as
     * TransactionId. If no app handles the action, the error is logged and a toast is shown
     * instead of throwing.
     */
    public void startTransaction(Mode mode, BigMoney amount, String id, PosDialogFragment caller) {
        Intent out = new Intent("de.spayment.akzeptanz.TRANSACTION");
        SPosTransactionType transactionType = amount.isPositiveOrZero() ? SPosTransactionType.CardPayment : SPosTransactionType.PaymentRefund;
        out.putExtra("de.spayment.akzeptanz.TransactionType", transactionType.name());
        out.putExtra("de.spayment.akzeptanz.CurrencyISO", "EUR");
        out.putExtra("de.spayment.akzeptanz.Amount", ""+amount.abs().getAmountMinorInt());
        out.putExtra("de.spayment.akzeptanz.TipAmount", "000");
        out.putExtra("de.spayment.akzeptanz.TaxAmount", "000");
        out.putExtra("de.spayment.akzeptanz.TransactionId", id);
        out.putExtra("de.spayment.akzeptanz.LanguageCode", "de");
        logger.info("SPayment: tx="+id+" type="+transactionType.name()+" amount="+amount.abs().getAmountMinorInt());
        try {
            caller.startActivityForResult(out, 7303);
        } catch (ActivityNotFoundException e) {
            logger.error("spayment activity not found", e);
            DialogHelper.makeToastFromResource(caller.getActivity(), R.string.payment_spayment_noapp, Toast.LENGTH_LONG).show();
        }
    }
}
