/*
 * Settings entry that closes its dialog with a positive result by asking the hosting
 * SettingsActivity to update the device configuration; any other close does nothing. The
 * preference's context must be a SettingsActivity for the cast to succeed.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class UpdateDeviceConfigurationPreference extends DialogPreference {

	public UpdateDeviceConfigurationPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDialogClosed(boolean whichButton) {
		if (!whichButton)
			return;
		((SettingsActivity) getContext()).updateDeviceConfiguration();
	}
	
	public UpdateDeviceConfigurationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
