/*
 * Runs PosManager.reconnectTxSource off the UI thread behind a progress dialog and reports the
 * outcome to the task's listener. runTask never throws; it stores any exception for onPostExecute
 * to read on the UI thread. On success it calls fireSuccess, either at once or after the user
 * dismisses a confirmation, depending on showDialog. On failure it logs the exception, shows an
 * error dialog and calls fireFailure when the user clicks it.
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

public class CleanupDataAsyncTask extends PosAsyncTask<Void, Void, Void> {
	@Inject
	PosManager posManager;

	/**
	 * Volatile because runTask writes it on the worker thread and onPostExecute reads it on the UI
	 * thread.
	 */
	private volatile Exception exception = null;
	private final boolean showDialog;

	CleanupDataAsyncTask(Context context, FragmentManager fragmentManager, boolean showDialog) {
		super(context, fragmentManager);
		this.showDialog = showDialog;
	}

	@Override
	protected Void runTask() {
		try {
			posManager.reconnectTxSource();
		} catch (Exception e) {
			this.exception = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dismissProgressDialog();
		if (exception == null) {
			if (showDialog) {
				// Copied into a final local so the anonymous listener can capture it; runTask
				// always returns null, so this is null.
				final Void v = result;
				DialogHelper.showMessageWithListener(R.string.cleanup_data_succeeded,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fireSuccess(v);
							}
						}, context);
			} else {
				fireSuccess(result);
			}
		} else {
			log.warn("data cleanup failure", exception);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fireFailure(exception);
				}
			};
			ExceptionHelper.showErrorWithAutoTitle(exception, R.string.cleanup_data_failed, listener, context);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.cleanup_data_in_progress);
	}

}
