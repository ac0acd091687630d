/*
 * Shows the settings list from the preferences XML and trims it to what the current environment,
 * device configuration and payment mode support. onCreate injects PosEngine and ConfigManager,
 * loads the full preference set, and only then removes entries, since the lookups need the loaded
 * screen. The fragment is registered as a preference change listener only between onResume and
 * onPause.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.BootstrapConfiguration;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.config.Environment;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    PosEngine posEngine;

    @Inject
    ConfigManager configManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PosApplication.getInstance().getObjectGraph().inject(this);

        addPreferencesFromResource(R.xml.preferences);

        if (BootstrapConfiguration.environment != Environment.DEV) {
            // the local server preference is only shown in the DEV environment
            Preference localServer = getPreferenceManager().findPreference(getString(R.string
                    .key_pref_server_communication_local));
            getPreferenceScreen().removePreference(localServer);
        }

        // isConfigured is checked first, and the || short-circuit keeps getDeviceConfiguration
        // from being called on an unconfigured device. The logcat entry stays only when the
        // special parameter pos.debug.logCatAvailable is true.
        if (!configManager.isConfigured() || !configManager.getDeviceConfiguration().specialParamBool
                ("pos.debug.logCatAvailable")) {
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference(getString(R
                    .string.display_logcat)));
        }

        // Reconciliation stays when either card payment mode is active, matching the two branches
        // of SettingsActivity.runOpiReconciliation.
        if (!posEngine.isOpiCardPayment() && !posEngine.isSPaymentCardPayment()) {
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference(getString(R
                    .string.key_pref_opi_reconciliation)));
        }
        // Logon, logoff and diagnosis run only against OPI terminals, so with SPayment alone these
        // entries are removed.
        if (!posEngine.isOpiCardPayment()) {
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference(getString(R
                    .string.key_pref_opi_logon_logoff)));
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference(getString(R
                    .string.key_pref_opi_diagnosis)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Unregistering here pairs with the registration in onResume, so no change callbacks
        // arrive while the fragment is paused.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
