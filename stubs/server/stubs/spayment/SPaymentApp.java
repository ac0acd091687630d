package stubs.spayment;

/*
 * STAND-IN for the SPayment card payment app that runs on the same Android device as the POS, for
 * tests only. The POS reaches the app with startActivityForResult; under Robolectric the started
 * intent is recorded, and this class gives the app's answer to it: the result code and result
 * intent the app would return (answer(Intent)), which the test hands back to the activity
 * (ShadowActivity.receiveResult).
 *
 * Intents: de.spayment.akzeptanz.S_SWITCH_CONNECT / S_SWITCH_DISCONNECT (extra APP_ID) log the
 * POS on and off; TRANSACTION (extras TransactionType CardPayment|PaymentRefund, CurrencyISO,
 * Amount in cents, TransactionId ...) runs a card payment or refund on the terminal, only when
 * logged on (else RESULT_CANCELED with ERROR S_SWITCH_NOT_CONNECTED); REPEAT_LAST_MESSAGE returns
 * the last transaction's answer again; RECONCILIATION closes the day: a merchant receipt with the
 * count and sum of the transactions since the last one.
 *
 * The customer's card has a limit (cardLimitCents): a payment above it is DECLINED. When the line
 * to the terminal drops (dropNextAnswer), the terminal still books the payment but the app
 * answers RESPONSE_TIMEOUT; REPEAT_LAST_MESSAGE then gives the booked result.
 */

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SPaymentApp {

    private static final String P = "de.spayment.akzeptanz.";

    /** The app's answer: what it passes to setResult. */
    public static class Answer {
        public final int resultCode;
        public final Intent data;

        Answer(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final String merchant;
    private final String terminalId;
    private int cardLimitCents = 100000;
    private boolean connected;
    private boolean dropNextAnswer;
    private int traceNumber = 0;
    private Answer lastTransaction;
    private final List<Integer> journal = new ArrayList<>();

    public SPaymentApp(String merchant, String terminalId) {
        this.merchant = merchant;
        this.terminalId = terminalId;
    }

    /** The limit of the card the customer presents. */
    public void setCardLimitCents(int cardLimitCents) {
        this.cardLimitCents = cardLimitCents;
    }

    /** The line to the terminal drops before the next answer reaches the app. */
    public void setDropNextAnswer(boolean dropNextAnswer) {
        this.dropNextAnswer = dropNextAnswer;
    }

    public boolean isConnected() {
        return connected;
    }

    public Answer answer(Intent request) {
        String action = request.getAction();
        if ((P + "S_SWITCH_CONNECT").equals(action) || (P + "S_SWITCH_DISCONNECT").equals(action)) {
            if (request.getStringExtra("APP_ID") == null) {
                return new Answer(Activity.RESULT_CANCELED, new Intent().putExtra("ERROR", "APP_ID_MISSING"));
            }
            connected = (P + "S_SWITCH_CONNECT").equals(action);
            return new Answer(Activity.RESULT_OK, new Intent());
        }
        if ((P + "TRANSACTION").equals(action)) {
            return transaction(request);
        }
        if ((P + "REPEAT_LAST_MESSAGE").equals(action)) {
            return lastTransaction != null ? lastTransaction
                    : new Answer(Activity.RESULT_CANCELED, new Intent().putExtra(P + "TransactionResult", "NO_DATA").putExtra(P + "ErrorMessage", "NO_LAST_MESSAGE"));
        }
        if ((P + "RECONCILIATION").equals(action)) {
            int sum = 0;
            for (int amount : journal) {
                sum += amount;
            }
            String receipt = text("Kassenschnitt") + text("Terminal " + terminalId) + text("Anzahl " + journal.size())
                    + text("Summe EUR " + euro(sum));
            journal.clear();
            return new Answer(Activity.RESULT_OK, new Intent().putExtra(P + "TransactionResult", "ACCEPTED").putExtra(P + "MerchantReceipt", receipt));
        }
        return new Answer(Activity.RESULT_CANCELED, new Intent().putExtra("ERROR", "UNKNOWN_ACTION"));
    }

    private Answer transaction(Intent request) {
        if (!connected) {
            return new Answer(Activity.RESULT_CANCELED, new Intent().putExtra("ERROR", "S_SWITCH_NOT_CONNECTED"));
        }
        String type = request.getStringExtra(P + "TransactionType");
        String amountText = request.getStringExtra(P + "Amount");
        Intent result = new Intent();
        result.putExtra(P + "TransactionId", request.getStringExtra(P + "TransactionId"));
        result.putExtra(P + "Amount", amountText);
        int amount;
        try {
            amount = Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            amount = -1;
        }
        String error = null;
        if (!"EUR".equals(request.getStringExtra(P + "CurrencyISO"))) {
            error = "CURRENCY_NOT_SUPPORTED";
        } else if (amount <= 0) {
            error = "INVALID_AMOUNT";
        } else if (!"CardPayment".equals(type) && !"PaymentRefund".equals(type)) {
            error = "INVALID_TRANSACTION_TYPE";
        } else if ("CardPayment".equals(type) && amount > cardLimitCents) {
            error = "LIMIT_EXCEEDED";
        }
        if (error != null) {
            result.putExtra(P + "TransactionResult", "DECLINED").putExtra(P + "ErrorMessage", error);
            lastTransaction = new Answer(Activity.RESULT_CANCELED, result);
            return lastTransaction;
        }
        traceNumber++;
        String trace = String.format(Locale.ROOT, "%06d", traceNumber);
        String title = "CardPayment".equals(type) ? "Zahlung" : "Gutschrift";
        journal.add("CardPayment".equals(type) ? amount : -amount);
        result.putExtra(P + "TransactionResult", "ACCEPTED")
                .putExtra(P + "CardCircuit", "girocard")
                .putExtra(P + "Merchant", merchant)
                .putExtra(P + "TerminalID", terminalId)
                .putExtra(P + "TransactionData", trace)
                .putExtra(P + "CardPAN", "############" + String.format(Locale.ROOT, "%04d", 1000 + traceNumber))
                .putExtra(P + "CustomerReceipt", text("Kundenbeleg") + text(title + " EUR " + euro(amount)) + text("Trace " + trace))
                .putExtra(P + "MerchantReceipt", text("Haendlerbeleg") + text(title + " EUR " + euro(amount)) + text("Trace " + trace)
                        + text("Terminal " + terminalId));
        lastTransaction = new Answer(Activity.RESULT_OK, result);
        if (dropNextAnswer) {
            dropNextAnswer = false;
            return new Answer(Activity.RESULT_CANCELED, new Intent().putExtra(P + "TransactionResult", "ABORTED")
                    .putExtra(P + "ErrorMessage", "RESPONSE_TIMEOUT"));
        }
        return lastTransaction;
    }

    private static String text(String line) {
        return "<Text>" + line + "</Text>\n";
    }

    private static String euro(int cents) {
        return String.format(Locale.ROOT, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }
}
