/*
 * Binds the total and received-amount text views of a layout into the fields of
 * PaymentPreviewHandler, and reset sets them back to null so the handler no longer holds the
 * views.
 */
package com.lorbedex.oos.pos.app.payment;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Butter Knife binding between the preview views and {@link PaymentPreviewHandler}.
 */
public class PaymentPreviewHandler$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final PaymentPreviewHandler target, Object source) {
            // findRequiredView fails, naming the field, if the id is missing.
            target.totalGross = ((android.widget.TextView) finder.findRequiredView(source, R.id.payment_total_gross_text, "field \'totalGross\'"));
            target.receivedAmount = ((android.widget.TextView) finder.findRequiredView(source, R.id.payment_amount_received_text, "field \'receivedAmount\'"));
        }

    public static void reset(PaymentPreviewHandler target) {
            target.totalGross = null;
            target.receivedAmount = null;
        }
}
