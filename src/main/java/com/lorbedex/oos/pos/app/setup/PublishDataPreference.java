/*
 * A settings entry that opens a confirmation dialog and, on a positive answer, calls publishData
 * on the hosting SettingsActivity. On Android M and later, if the context is an Activity without
 * WRITE_EXTERNAL_STORAGE, tapping the entry requests that permission and does not show the dialog
 * on that tap.
 */
package com.lorbedex.oos.pos.app.setup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishDataPreference extends DialogPreference {

	private static Logger logger = LoggerFactory.getLogger(PublishDataPreference.class);

	public PublishDataPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PublishDataPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling or dismissing the dialog publishes nothing.
		if (!positiveResult) {
			return;
		}

		((SettingsActivity) getContext()).publishData();
	}

	@Override
	protected void showDialog(Bundle state) {
		// Below M the permission is granted at install time, so the check is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // M
			if (getContext() instanceof Activity) {
				Activity activity = (Activity) getContext();
				if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					logger.info("requesting WRITE_EXTERNAL_STORAGE");
					// The activity's permission result callback receives request code 815 for this
					// request.
					activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 815);

					return;
				}
			}
		}

		super.showDialog(state);
	}
}
