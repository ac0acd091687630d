/*
 * Preference dialog that, when closed with the positive button, calls cleanupData on its Context,
 * cast to SettingsActivity; any other close does nothing.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class CleanupDataPreference extends DialogPreference {
	public CleanupDataPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CleanupDataPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult) return;
		((SettingsActivity) getContext()).cleanupData();
	}
}
