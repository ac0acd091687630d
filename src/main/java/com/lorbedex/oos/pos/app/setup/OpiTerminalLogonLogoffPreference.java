/*
 * Dialog preference whose confirmed closes call opiTerminalLogonLogoff on the hosting
 * SettingsActivity, passing true and false in turn.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class OpiTerminalLogonLogoffPreference extends DialogPreference {
	public OpiTerminalLogonLogoffPreference(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public OpiTerminalLogonLogoffPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// alternates between logon and logoff on each confirmed dialog
	static boolean nextLogon = true;

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		if (!positiveResult)
			return;

		SettingsActivity activity = (SettingsActivity) getContext();

		activity.opiTerminalLogonLogoff(nextLogon);

		// Flipped only after a confirmed close, so cancelling keeps the next value. Being static,
		// one toggle is shared by all instances: true, false, true, and so on.
		nextLogon = !nextLogon;
	}
}
