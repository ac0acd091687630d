package stubs.sumup;

/*
 * STAND-IN for the SumUp merchant app on the customer display device, for tests only. The display
 * opens it with startActivityForResult on a sumupmerchant://pay/1.0?affiliate-key=..&app-id=..
 * &amount=..&currency=..&title=..&callback=.. link; under Robolectric the started intent is
 * recorded, and this class gives the app's answer to it (answer(Intent)): result code 1
 * (successful) or 2 (failed) and the callback link with smp-status, smp-message and, when paid,
 * smp-tx-code, which the test hands back to the activity (ShadowActivity.receiveResult).
 *
 * A payment fails for an affiliate key other than the merchant's, a currency other than EUR, an
 * amount that is not above zero, or an amount above the limit of the customer's card.
 */

import android.content.Intent;
import android.net.Uri;

import java.math.BigDecimal;
import java.util.Locale;

public class SumUpApp {

    public static final int RESULT_SUCCESSFUL = 1;
    public static final int RESULT_FAILED = 2;

    /** The app's answer: what it passes to setResult. */
    public static class Answer {
        public final int resultCode;
        public final Intent data;

        Answer(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final String affiliateKey;
    private BigDecimal cardLimit = new BigDecimal("1000.00");
    private int transactions = 0;

    public SumUpApp(String affiliateKey) {
        this.affiliateKey = affiliateKey;
    }

    /** The limit of the card the customer presents. */
    public void setCardLimit(BigDecimal cardLimit) {
        this.cardLimit = cardLimit;
    }

    public Answer answer(Intent request) {
        Uri link = request.getData();
        String error = null;
        BigDecimal amount = null;
        if (link == null || !"sumupmerchant".equals(link.getScheme()) || !"pay".equals(link.getHost())) {
            error = "Unknown request";
        } else if (!affiliateKey.equals(link.getQueryParameter("affiliate-key"))) {
            error = "Invalid affiliate key";
        } else if (!"EUR".equals(link.getQueryParameter("currency"))) {
            error = "Currency not supported";
        } else {
            try {
                amount = new BigDecimal(link.getQueryParameter("amount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                error = "Invalid amount";
            } else if (amount.compareTo(cardLimit) > 0) {
                error = "Transaction declined";
            }
        }
        String callback = link != null && link.getQueryParameter("callback") != null ? link.getQueryParameter("callback") : "sumuppayment://result";
        Uri.Builder result = Uri.parse(callback).buildUpon();
        if (error != null) {
            result.appendQueryParameter("smp-status", "failed").appendQueryParameter("smp-message", error);
            return new Answer(RESULT_FAILED, new Intent(Intent.ACTION_VIEW, result.build()));
        }
        transactions++;
        result.appendQueryParameter("smp-status", "success")
                .appendQueryParameter("smp-message", "Transaction successful")
                .appendQueryParameter("smp-tx-code", String.format(Locale.ROOT, "TX%08d", transactions));
        return new Answer(RESULT_SUCCESSFUL, new Intent(Intent.ACTION_VIEW, result.build()));
    }
}
