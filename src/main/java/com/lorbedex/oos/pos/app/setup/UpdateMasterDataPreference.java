/*
 * Settings entry that closes its dialog with a positive result by asking the hosting
 * SettingsActivity to update master data; any other close does nothing. The context must be a
 * SettingsActivity.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class UpdateMasterDataPreference extends DialogPreference {

	public UpdateMasterDataPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDialogClosed(boolean whichButton) {
		if (!whichButton)
			return;
		((SettingsActivity) getContext()).updateMasterData();
	}
	
	public UpdateMasterDataPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
