/*
 * Binds LoyaltyPreviewFragment's four text views by id from the given source, failing if any is
 * missing. reset nulls them again so that the fragment keeps no references to its views.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class LoyaltyPreviewFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, LoyaltyPreviewFragment target, Object source) {
        target.loyaltyHeader = (TextView) finder.findRequiredView(source, R.id.loyalty_header, "field 'loyaltyHeader'");
        // The id is spelled as declared in the resources and must match the layout.
        target.loyaltyTimestamp = (TextView) finder.findRequiredView(source, R.id.loyalty_timstamp, "field 'loyaltyTimestamp'");
        target.loyaltyAmount = (TextView) finder.findRequiredView(source, R.id.loyalty_value, "field 'loyaltyAmount'");
        target.loyaltyCardNumber = (TextView) finder.findRequiredView(source, R.id.loyalty_card_number, "field 'loyaltyCardNumber'");
    }

    public static void reset(LoyaltyPreviewFragment target) {
        target.loyaltyHeader = null;
        target.loyaltyTimestamp = null;
        target.loyaltyAmount = null;
        target.loyaltyCardNumber = null;
    }
}
