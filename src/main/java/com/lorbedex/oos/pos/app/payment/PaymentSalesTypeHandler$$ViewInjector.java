/*
 * Attaches click listeners to the take-away and in-house buttons that call the matching
 * PaymentSalesTypeHandler method; no fields are set, so reset is empty.
 */
package com.lorbedex.oos.pos.app.payment;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Butter Knife binding between the sales type buttons and {@link PaymentSalesTypeHandler}.
 */
public class PaymentSalesTypeHandler$$ViewInjector {
    /**
     * findRequiredView fails with an error naming the quoted method if either button id is
     * missing; the clicked view is not passed on, since the handler methods take no arguments.
     */
    public static void inject(final ButterKnife.Finder finder, final PaymentSalesTypeHandler target, Object source) {
            ((android.view.View) finder.findRequiredView(source, R.id.payment_button_takeaway, "method \'salesTypeTakeAway\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.salesTypeTakeAway();
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.payment_button_inhouse, "method \'salesTypeInHouse\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.salesTypeInHouse();
                }
                });
        }

    public static void reset(PaymentSalesTypeHandler target) {
    }
}
