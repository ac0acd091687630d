/*
 * Runs configManager's master data update in the background, with a progress dialog whose message
 * is extended by each progress string. Each string goes from the update's listener through
 * publishProgress to onProgressUpdate on the UI thread. runTask stores any failure in error.
 * onPostExecute then fires success, optionally after a confirmation dialog, or always shows an
 * error dialog whose click fires failure.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import javax.inject.Inject;

public class UpdateMasterDataAsyncTask extends PosAsyncTask<Void, String, Void> {

	/**
	 * Written on the background thread and read in onPostExecute; null means success.
	 */
	private volatile Exception error = null;

	private final boolean showSuccessDialog;
	
	@Inject
	ConfigManager configManager;

	/**
	 * Package-private, so only code in this package constructs it.
	 */
	UpdateMasterDataAsyncTask(Context context, FragmentManager fragmentManager, boolean showSuccessDialog) {
		super(context, fragmentManager);
		this.showSuccessDialog = showSuccessDialog;
	}

	@Override
	protected Void runTask() {
		try {
			configManager.updateMasterData(false, new ProgressListener<String>() {

				@Override
				public void onProgress(String progress) {
					publishProgress(progress);
				}
			});
		} catch (Exception ex) {
			error = ex;
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		dismissProgressDialog();
		if (error == null) {
			if (showSuccessDialog) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fireSuccess(result);
					}
				};
				DialogHelper.showMessageWithListener(R.string.master_data_update_succeeded, listener, context);
			} else {
				fireSuccess(result);
			}
		} else {
			log.warn("update masterdata failure", error);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					fireFailure(error);
				}
			};
			ExceptionHelper.showErrorWithAutoTitle(error, R.string.master_data_update_failed, listener, context);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.master_data_update_in_progress);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// The message changes only while the dialog is showing, and only the first value is used.
		// For example, progress "items" gives the in-progress text, a newline, then "items".
		if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
			((ProgressDialog) progressDialog.getDialog()).setMessage(PosApplication.getInstance().getString(R.string.master_data_update_in_progress) + "\n" + values[0]);
		}
	}
}
