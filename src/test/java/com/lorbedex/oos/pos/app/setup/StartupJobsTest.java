/*
 * Runs the jobs the sale screen offers through its menu and checks what they do. Refreshing the
 * device configuration and updating master data from Settings are each confirmed in a dialog and
 * followed by a restart to SplashActivity. A master data update fails while the portal is stopped,
 * and the About, back office and error report entries are checked as well. confirmSetting walks
 * from the sale screen through Settings and the preference to the confirmation, and awaitRestart
 * takes the restart intent from the application's record of started activities. shows searches a
 * window's view tree for a text. Portal data is changed on disk, or the portal is stopped, before
 * the job runs, so any change seen afterwards comes from the job.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.BootstrapConfiguration;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.dialog.CrashReportDialog;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Refresh device configuration, update master data, back office/about, error report. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

	/** Sale ▸ menu Settings ▸ the preference ▸ confirm. */
	private static void confirmSetting(Activity sale, int keyRes) {
		// The menu click records the Settings intent on the sale activity, and that intent is
		// built into a real SettingsActivity next.
		shadowOf(sale).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(sale).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		Preference preference = fragment.findPreference(settings.getString(keyRes));
		preference.performClick(fragment.getPreferenceScreen());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the app restarts to its launcher, as it does after a successful update. */
	private static void awaitRestart() {
		// The restart is started from the application context, so it shows up on the application's
		// shadow rather than on the sale activity's.
		PosTestSupport.waitFor(() -> shadowOf(PosApplication.getInstance()).peekNextStartedActivity() != null);
		Intent restart = shadowOf(PosApplication.getInstance()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
	}

	/**
	 * Depth-first search: a TextView matches when its text equals the given string exactly, and a
	 * ViewGroup matches when any child at any depth does; other views never match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void settingsRefreshDeviceConfiguration() throws Exception {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		// The store name is changed on the portal after the app has started, so the running app
		// holds the old value until the refresh.
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").getAsJsonObject("store").addProperty("name", "Café am Markt"));

		confirmSetting(sale, R.string.key_pref_update_device_configuration);
		awaitRestart();
		// The ConfigManager held by the sale activity must report the new name after the refresh.
		assertEquals("Café am Markt", PosTestSupport.field(sale, ConfigManager.class).getDeviceConfiguration().pos.store.name);
	}

	@Test
	public void settingsUpdateMasterDataChangesScreenButtons() throws Exception {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		// The button label Kaffee comes from the portal's masterData.json, which is rewritten
		// next.
		assertTrue(shows(sale.getWindow().getDecorView(), "Kaffee"));
		File masterData = new File(PosTestSupport.portalData(), "masterData.json");
		String text = new String(Files.readAllBytes(masterData.toPath()), StandardCharsets.UTF_8);
		// Only the exact text "label": "Kaffee" is replaced, and UTF-8 is used for both reading
		// and writing, so other labels keep their bytes.
		Files.write(masterData.toPath(), text.replace("\"label\": \"Kaffee\"", "\"label\": \"Cappuccino\"").getBytes(StandardCharsets.UTF_8));

		confirmSetting(sale, R.string.key_pref_update_master_data);
		awaitRestart();
		// A fresh start is needed, because the sale screen from before the update still shows the
		// old buttons.
		Activity after = PosTestSupport.startApp();
		assertTrue(shows(after.getWindow().getDecorView(), "Cappuccino"));
		assertFalse(shows(after.getWindow().getDecorView(), "Kaffee"));
	}

	@Test
	public void masterDataUpdateWithoutBackOfficeShowsTheFailureAndKeepsTheButtons() throws Exception {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		// With the portal stopped, the update has nothing to fetch from.
		PosTestSupport.stopPortal();

		confirmSetting(sale, R.string.key_pref_update_master_data);
		// ProgressDialog extends AlertDialog, so the wait excludes it and catches the failure
		// dialog rather than the progress dialog shown while the update runs.
		PosTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertEquals(sale.getString(R.string.master_data_update_failed),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// A failed update records no restart, and a new start still shows the old Kaffee button.
		assertEquals(null, shadowOf(PosApplication.getInstance()).peekNextStartedActivity());
		Activity after = PosTestSupport.startApp();
		assertTrue(shows(after.getWindow().getDecorView(), "Kaffee"));
	}

	@Test
	public void aboutShowsVersionAndRoleAndBackOfficeOpensThePortal() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		shadowOf(sale).clickMenuItem(R.id.action_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
		String role = ((TextView) about.findViewById(R.id.about_roleinfo)).getText().toString();
		// The role line must match the paired configuration; D= accepts any text without spaces,
		// and the pattern ends in a space.
		assertTrue(role, role.matches("POS:T=4711 S=1 P=1 D=\\S+ SF=1 "));

		String portal = System.getProperty(BootstrapConfiguration.PORTAL_URI_PROPERTY);
		// The browser entry lets the package manager resolve the VIEW intent for the portal URI.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(sale.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(portal)), browser);
		shadowOf(sale).clickMenuItem(R.id.action_backoffice);
		BackOfficeActivity backOffice = Robolectric.buildActivity(BackOfficeActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		// BackOfficeActivity finishes itself at once after handing the portal URI to the browser.
		assertTrue(backOffice.isFinishing());
		assertEquals(portal, shadowOf(backOffice).getNextStartedActivity().getDataString());
	}

	@Test
	public void errorReportMenuPostsAReportToThePortal() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		shadowOf(sale).clickMenuItem(R.id.action_errorreport);
		// The error report menu starts the ACRA report dialog from the application context, so the
		// wait watches the application's shadow.
		PosTestSupport.waitFor(() -> shadowOf(PosApplication.getInstance()).peekNextStartedActivity() != null);
		Intent dialogIntent = shadowOf(PosApplication.getInstance()).getNextStartedActivity();
		Robolectric.buildActivity(CrashReportDialog.class, dialogIntent).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Android runs ACRA's sender service for each start (the last one sends the approved report).
		for (Intent send; (send = shadowOf(PosApplication.getInstance()).getNextStartedService()) != null; ) {
			Robolectric.buildIntentService(SenderService.class, send).create().handleIntent();
		}
		// Exactly one report reaches the portal, and it names UserErrorReportException.
		assertEquals(1, PosTestSupport.portal().getCrashReports().size());
		String report = PosTestSupport.portal().getCrashReports().get(0).toString();
		assertTrue(report, report.contains("UserErrorReportException"));
	}
}
