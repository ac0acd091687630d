/*
 * Binds the OPI payment dialog's views to PayWithOPIDialogFragment through ButterKnife. inject
 * looks up each id in source, which onCreateDialog passes as the dialog after setting its content
 * view. It casts each view into the matching field and wires the cancel button to cancelPayment.
 * Each lookup is required, so a layout missing an id fails with a message naming the field.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PayWithOPIDialogFragment$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final PayWithOPIDialogFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.paywithopi_total_gross, "field 'totalGrossText'");
        target.totalGrossText = (TextView) view;
        view = finder.findRequiredView(source, R.id.paywithopi_terminalmsg, "field 'terminalMsgText'");
        target.terminalMsgText = (TextView) view;
        view = finder.findRequiredView(source, R.id.paywithopi_cancel, "field 'cancelButton' and method 'clickCancel'");
        target.cancelButton = (Button) view;
        view.setOnClickListener(
            new View.OnClickListener() {
              public void onClick(
                  android.view.View p0
              ) {
                  target.cancelPayment();
              }
            }
        );
    }

    /**
     * Clears the view references so the fragment no longer holds the views of a dismissed dialog.
     */
    public static void reset(PayWithOPIDialogFragment target) {
        target.totalGrossText = null;
        target.terminalMsgText = null;
        target.cancelButton = null;
    }
}
