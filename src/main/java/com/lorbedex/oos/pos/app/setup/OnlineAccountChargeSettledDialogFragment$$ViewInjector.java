/*
 * Binds the fragment's five TextView fields to the views of its dialog layout and clears them
 * again. inject looks up each id in source through the finder, which fails with the quoted field
 * description when an id is absent, then casts the view to TextView. reset nulls the same five
 * fields so the fragment keeps no stale views after its dialog is gone.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class OnlineAccountChargeSettledDialogFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final OnlineAccountChargeSettledDialogFragment target, Object source) {
        View view;
        // The quoted description only appears in the failure message, so it should name the field
        // being bound.
        view = finder.findRequiredView(source, R.id.onlineaccount_settled_cardno, "field 'cardNoField'");
        target.cardNoField = (TextView) view;
        view = finder.findRequiredView(source, R.id.onlineaccount_settled_balanceOld, "field 'balanceOldField'");
        target.balanceOldField = (TextView) view;
        view = finder.findRequiredView(source, R.id.onlineaccount_settled_balanceNew, "field 'balanceNewField'");
        target.balanceNewField = (TextView) view;
        view = finder.findRequiredView(source, R.id.onlineaccount_settled_chargeAmount, "field 'chargeAmountField'");
        target.chargeAmountField = (TextView) view;
        view = finder.findRequiredView(source, R.id.onlineaccountfinish_signature, "field 'tseSigField'");
        target.tseSigField = (TextView) view;
    }

    public static void reset(OnlineAccountChargeSettledDialogFragment target) {
        target.cardNoField = null;
        target.balanceOldField = null;
        target.balanceNewField = null;
        target.chargeAmountField = null;
        target.tseSigField = null;
    }
}
