/*
 * Dialog preference that calls runOpiReconciliation on the hosting SettingsActivity when the user
 * confirms. A negative close returns early.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class OpiTerminalReconciliationPreference extends DialogPreference {

    public OpiTerminalReconciliationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OpiTerminalReconciliationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if (!positiveResult)
            return;

        // The cast needs a SettingsActivity as the preference's context; another host throws
        // ClassCastException here.
        SettingsActivity activity = (SettingsActivity) getContext();

        activity.runOpiReconciliation();
    }
}
