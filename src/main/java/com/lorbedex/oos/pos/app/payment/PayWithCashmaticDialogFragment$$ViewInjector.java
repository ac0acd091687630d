/*
 * Binds the dialog's three views by id and wires the cancel button to clickCancel. inject must run
 * after the content view exists in source, because findRequiredView throws when an id is missing
 * and uses the description string in its message. reset nulls the same three fields so the
 * fragment holds no view references after teardown.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PayWithCashmaticDialogFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final PayWithCashmaticDialogFragment target, Object source) {
		View view;
		target.totalGrossText = (TextView) finder.findRequiredView(source, R.id.paywithcashlogy_total_gross, "field 'totalGrossText'");
		target.terminalMsgText = (TextView) finder.findRequiredView(source, R.id.paywithcashlogy_terminalmsg, "field 'terminalMsgText'");
		// One lookup serves both the field and the click listener, so the description names both.
		view = finder.findRequiredView(source, R.id.paywithcashlogy_cancel, "field 'cancelButton' and method 'clickCancel'");
		target.cancelButton = (Button) view;
		view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View p0) {
						target.clickCancel();
					}
				});
	}

	public static void reset(PayWithCashmaticDialogFragment target) {
		target.totalGrossText = null;
		target.terminalMsgText = null;
		target.cancelButton = null;
	}
}
