/*
 * Runs configManager's device configuration refresh in the background, with a progress dialog
 * shown before and dismissed after. runTask stores any exception in error instead of throwing.
 * onPostExecute then reads it on the UI thread to choose success or failure, and may wait for a
 * dialog click before notifying the listener. After that branch, the device role is compared with
 * the engine's client mode.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import javax.inject.Inject;

/**
 * Refreshes the device configuration in the background and reports through fireSuccess or
 * fireFailure. It then restarts the app hard when the configured role and the engine's client
 * mode disagree.
 */
public class UpdateDeviceConfigurationAsyncTask extends PosAsyncTask<Void, Void, Void> {
	
	/**
	 * Written in runTask on the background thread and read in onPostExecute; volatile makes that
	 * write visible. Null means the refresh succeeded.
	 */
	private volatile Exception error = null;
	
	private final boolean showSuccessDialog;
	private final boolean showErrorDialog;
	
	@Inject
	PosEngine posEngine;
	@Inject
	ConfigManager configManager;
	
	/**
	 * This form always shows the error dialog.
	 */
	public UpdateDeviceConfigurationAsyncTask(Context context, FragmentManager fragmentManager, boolean showSuccessDialog) {
		this(context, fragmentManager, showSuccessDialog, true);
	}

	public UpdateDeviceConfigurationAsyncTask(Context context, FragmentManager fragmentManager, boolean showSuccessDialog, boolean showErrorDialog) {
		super(context, fragmentManager);
		this.showSuccessDialog = showSuccessDialog;
		this.showErrorDialog = showErrorDialog;
	}
	
	@Override
	protected Void runTask() {
		
		try {
			configManager.refreshDeviceConfiguration();
		} catch (Exception ex) {
			log.info("exec error", ex);
			error = ex;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(final Void result) {
		dismissProgressDialog();
		
		if (error == null) {
			// With a dialog, fireSuccess waits for its button click; without one, it fires at
			// once.
			if (showSuccessDialog) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fireSuccess(result);
					}
				};
				DialogHelper.showMessageWithListener(R.string.device_configuration_update_succeeded, listener, context);
			} else {
				fireSuccess(result);
			}
		} else {
			// Both branches log the failure; they differ only in whether fireFailure waits for the
			// error dialog's click.
			if (showErrorDialog) {
				log.warn("update config failure", error);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fireFailure(error);
					}
				};
				ExceptionHelper.showErrorWithAutoTitle(error, R.string.device_configuration_update_failed, listener, context);
			} else {
				log.warn("update config failure", error);
				fireFailure(error);
			}
		}
		
		// Runs after success and after failure alike, even while a dialog is still open. For
		// example, role POS_CLIENT on an engine that isn't a client triggers a hard restart, and
		// so does role POS on a client engine. A role that matches the engine's mode leaves the
		// app running.
		if (configManager.getDeviceConfiguration().role == DeviceConfiguration.Role.POS_CLIENT && !posEngine.isClient()) {
			log.info("checkDeviceRole(): must restart for PosEngineClient");
			PosApplication.restartApplicationHard();
		} else if (configManager.getDeviceConfiguration().role == DeviceConfiguration.Role.POS && posEngine.isClient()) {
			log.info("checkDeviceRole(): must restart for not PosEngineClient");
			PosApplication.restartApplicationHard();
		}
	}
	
	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.device_configuration_update_in_progress);
	}
}
