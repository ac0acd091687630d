/*
 * Runs one OPI terminal call in the background, chosen by the logon flag given at construction.
 * onPreExecute opens a progress dialog and runTask calls the card payment service. onPostExecute
 * dismisses the dialog and either fires success or shows an error dialog. No output listener is
 * registered, so this task publishes no progress.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.TrafficStats;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;

import javax.inject.Inject;

/**
 * runs asynchronous the OPI Logon and Logoff.
 */
public class OpiTerminalLogonLogoffAsyncTask extends
		PosAsyncTask<Void, Void, Void> {
	@Inject
	PosManager posManager;
	@Inject
	CardPaymentOPIService cardPaymentService;

	/**
	 * Volatile because runTask sets it on the worker thread and onPostExecute reads it. Null means
	 * the call did not throw.
	 */
	private volatile Exception failure = null;
	private final boolean logon;

	OpiTerminalLogonLogoffAsyncTask(Context context, FragmentManager fragMan,
			boolean logon) {
		super(context, fragMan);
		this.logon = logon;
	}

	@Override
	protected Void runTask() {

		TrafficStats
				.setThreadStatsTag(997);

		try {

			// true calls refund() and false calls authorize(). An exception from either is stored
			// rather than thrown.
			if (logon)
				cardPaymentService.refund();
			else
				cardPaymentService.authorize();

		} catch (Exception e) {
			failure = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		dismissProgressDialog();

		if (failure == null) {
			fireSuccess(result);
		} else {
			log.warn("opi logon logoff failure", failure);

			android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// fireFailure runs only when a listener is set. Without one, clicking just
					// closes the error dialog.
					if (listener != null)
						fireFailure(failure);
				}
			};

			ExceptionHelper.showErrorWithAutoTitle(failure,
					R.string.pref_opi_logon_logoff, onClickListener, context);
		}
	}

	@Override
	protected void onPreExecute() {
		super.showProgressDialogWithCancel(R.string.pref_opi_logon_logoff, true);
	}
}
