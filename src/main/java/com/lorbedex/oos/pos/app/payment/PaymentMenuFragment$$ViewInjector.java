/*
 * Binds the views of PaymentMenuFragment with ButterKnife. inject looks up each payment button,
 * the total and received-amount texts with their labels, and every numpad key by resource id in
 * the given source. It stores each one in the matching package-visible field. reset sets all of
 * these fields back to null. Both methods cover the same 26 fields, so a field added to one must
 * also be added to the other.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PaymentMenuFragment$$ViewInjector {
    /**
     * source is the root that finder searches. The first id missing from the layout throws, and
     * any fields assigned before it stay set.
     */
    public static void inject(ButterKnife.Finder finder, final PaymentMenuFragment target, Object source) {
        View view;
        // The quoted text only names the field in the error raised when the id is absent.
        view = finder.findRequiredView(source, R.id.payment_button_pay_cash, "field 'payCashButton'");
        // Each cast assumes the layout declares that id as a Button or a subclass of it. Any other
        // widget fails here with ClassCastException.
        target.payCashButton = (Button) view;
        view = finder.findRequiredView(source, R.id.payment_button_pay_card, "field 'payCardButton'");
        target.payCardButton = (Button) view;
        view = finder.findRequiredView(source, R.id.payment_button_discount, "field 'payDiscountButton'");
        target.payDiscountButton = (Button) view;
        view = finder.findRequiredView(source, R.id.payment_button_invoice, "field 'payInvoiceButton'");
        target.payInvoiceButton = (Button) view;
        view = finder.findRequiredView(source, R.id.payment_button_takeaway, "field 'payTakeawayButton'");
        target.payTakeawayButton = (Button) view;
        view = finder.findRequiredView(source, R.id.payment_button_inhouse, "field 'payInhouseButton'");
        target.payInhouseButton = (Button) view;
        view = finder.findRequiredView(source, R.id.payment_total_gross_text, "field 'totalGross'");
        // The amount displays are typed as TextView, so the layout may use any TextView subclass
        // for them.
        target.totalGross = (TextView) view;
        view = finder.findRequiredView(source, R.id.payment_total_gross_label, "field 'totalGrossLabel'");
        target.totalGrossLabel = (TextView) view;
        view = finder.findRequiredView(source, R.id.payment_amount_received_text, "field 'receivedAmount'");
        target.receivedAmount = (TextView) view;
        view = finder.findRequiredView(source, R.id.payment_amount_received_label, "field 'receivedAmountLabel'");
        target.receivedAmountLabel = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_1, "field 'numpad1'");
        // The digit keys, the fixed-amount keys and the exact-amount key are all typed as plain
        // TextView, so the layout may use either buttons or text views for them.
        target.numpad1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_2, "field 'numpad2'");
        target.numpad2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_3, "field 'numpad3'");
        target.numpad3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_4, "field 'numpad4'");
        target.numpad4 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_5, "field 'numpad5'");
        target.numpad5 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_6, "field 'numpad6'");
        target.numpad6 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_7, "field 'numpad7'");
        target.numpad7 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_8, "field 'numpad8'");
        target.numpad8 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_9, "field 'numpad9'");
        target.numpad9 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_0, "field 'numpad0'");
        target.numpad0 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_00, "field 'numpad00'");
        target.numpad00 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_del, "field 'numpadDel'");
        target.numpadDel = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_pay_5, "field 'pay5'");
        target.pay5 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_pay_10, "field 'pay10'");
        target.pay10 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_pay_50, "field 'pay50'");
        target.pay50 = (TextView) view;
        view = finder.findRequiredView(source, R.id.numpad_button_pay_exact_amount, "field 'payExact'");
        target.payExact = (TextView) view;
    }

    /**
     * Nulling each reference lets the old view tree be released. Any later use of these fields
     * then fails with NullPointerException instead of touching stale views.
     */
    public static void reset(PaymentMenuFragment target) {
        // Fields are cleared in the same order as inject, which makes an unmatched pair easy to
        // spot.
        target.payCashButton = null;
        target.payCardButton = null;
        target.payDiscountButton = null;
        target.payInvoiceButton = null;
        target.payTakeawayButton = null;
        target.payInhouseButton = null;
        target.totalGross = null;
        target.totalGrossLabel = null;
        target.receivedAmount = null;
        target.receivedAmountLabel = null;
        target.numpad1 = null;
        target.numpad2 = null;
        target.numpad3 = null;
        target.numpad4 = null;
        target.numpad5 = null;
        target.numpad6 = null;
        target.numpad7 = null;
        target.numpad8 = null;
        target.numpad9 = null;
        target.numpad0 = null;
        target.numpad00 = null;
        target.numpadDel = null;
        target.pay5 = null;
        target.pay10 = null;
        target.pay50 = null;
        target.payExact = null;
    }
}
