/*
 * Settings entry that replaces the preference's own dialog: opening it hands off to the hosting
 * SettingsActivity's USB device listing, and closing does nothing. The context must be a
 * SettingsActivity for the cast in showDialog to succeed.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbDevicesPreference extends DialogPreference {

	private static Logger logger = LoggerFactory.getLogger(UsbDevicesPreference.class);

	public UsbDevicesPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void showDialog(Bundle state) {
		((SettingsActivity) getContext()).listUsbDevices();
	}

	@Override
	protected void onDialogClosed(boolean whichButton) {
	}
	
	public UsbDevicesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
