/*
 * Settings entry that, when tapped, hands control to the hosting SettingsActivity's showLogcat
 * instead of opening DialogPreference's own dialog. Because no dialog opens, onDialogClosed has
 * nothing to handle.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog preference that shows the logcat.
 *
 */
public class DisplayLogcatPreference extends DialogPreference {
	
	private static Logger logger = LoggerFactory.getLogger(DisplayLogcatPreference.class);
	
    public DisplayLogcatPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	protected void onDialogClosed(boolean positiveResult) {
	}

	public DisplayLogcatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the dialog entirely. The cast throws ClassCastException if the preference's context
     * is anything but a SettingsActivity.
     */
    @Override
	protected void showDialog(Bundle state) {
		((SettingsActivity) getContext()).showLogcat();
	}

}
