/*
 * Commits the transaction source through posManager behind a progress dialog and then reports the
 * outcome to the task's listener. onPreExecute opens the dialog. runTask calls commitTxSource and
 * stores any Exception in publishException instead of throwing. onPostExecute closes the dialog
 * and uses that field to pick a path. On success it calls fireSuccess, either at once or after the
 * user clicks a success message. On failure it logs the error, shows an error dialog and calls
 * listener.onError when that dialog is clicked.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;

import javax.inject.Inject;

public class PublishDataAsyncTask extends PosAsyncTask<Void, Void, Void> {

	@Inject
	PosManager posManager;

	/**
	 * Volatile because runTask writes it, while onPostExecute and the error dialog's click handler
	 * read it later; null means commitTxSource returned normally.
	 */
	private volatile Exception publishException = null;

	private final boolean showSuccessDialog;

	PublishDataAsyncTask(Context context, FragmentManager fragmentManager, boolean showSuccessDialog) {
		super(context, fragmentManager);
		this.showSuccessDialog = showSuccessDialog;
	}

	@Override
	protected Void runTask() {
		try {
			posManager.commitTxSource();
		} catch (Exception e) {
			publishException = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dismissProgressDialog();

		if (publishException == null) {
			// With showSuccessDialog set to false, listeners are notified immediately; with true,
			// fireSuccess waits until the success message is clicked.
			if (showSuccessDialog) {
				DialogHelper.showMessageWithListener(R.string.publish_data_succeeded, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fireSuccess(result);
					}
				}, context);
			} else {
				fireSuccess(result);
			}
		} else {
			log.warn("data publish failure", publishException);

			DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener's error callback runs only from this click, so dismissing the
					// dialog without a click would leave it uncalled.
					listener.onError(publishException);
				}
			};

			ExceptionHelper.showErrorWithAutoTitle(publishException, R.string.publish_data_failed, errorListener, context);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.publish_data_in_progress);
	}
}
