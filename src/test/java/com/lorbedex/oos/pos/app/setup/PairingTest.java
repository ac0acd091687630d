/*
 * Tests pairing with the portal: from the launcher's pairing button to the pairing screen and on
 * to the welcome screen, and the key field's grouping and length check. submit types a key,
 * commits and waits until the screen finishes or shows an error. It returns the error text, which
 * is empty on success. The successful case also reads the request the portal recorded and the
 * configuration the pairing screen holds.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.setup.PosManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pairing from the welcome screen against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	private PairingActivity pairing;

	private String submit(String key) {
		TextView error = pairing.findViewById(R.id.pairing_error_text);
		((EditText) pairing.findViewById(R.id.pairing_key_editor)).setText(key);
		pairing.findViewById(R.id.pairing_commit_button).performClick();
		// Success finishes the activity and failure fills the error text; either one ends the
		// wait.
		PosTestSupport.waitFor(() -> pairing.isFinishing() || error.length() > 0);
		return error.getText().toString();
	}

	@Test
	public void wrongKeyIsRejectedAndRightKeyPairs() throws java.io.IOException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_continue_pairing).performClick();
		Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
		pairing = Robolectric.buildActivity(PairingActivity.class, request).setup().get();

		assertEquals(pairing.getString(R.string.pairing_failed_auth_rejected), submit("47119999"));
		// After a rejection the commit button is enabled again, so another key can be tried.
		assertTrue(pairing.findViewById(R.id.pairing_commit_button).isEnabled());

		((EditText) pairing.findViewById(R.id.pairing_device_description_editor)).setText("Theke");
		// An empty error text means the pairing went through.
		assertEquals("", submit(PosTestSupport.COUNTER_KEY));
		// The device spec reaches the pairing request under the portal's names (stand-in's state.json).
		com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
				new java.io.File(PosTestSupport.portalData().getParentFile(), "received/state.json").toPath()), "UTF-8"))
				.getAsJsonObject().getAsJsonObject("pairings").getAsJsonObject("1234").getAsJsonObject("request");
		// The five request fields are joined with | and compared at once; the model and OS version
		// come from the build of the test environment.
		assertEquals("5e1f00d0c0ffee42|Theke|Android|" + android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE,
				sent.get("deviceId").getAsString() + "|" + sent.get("deviceDescription").getAsString() + "|" + sent.get("deviceOSName").getAsString()
				+ "|" + sent.get("deviceModel").getAsString() + "|" + sent.get("deviceOSVersion").getAsString());
		assertTrue(pairing.isFinishing());
		// The pairing screen's ConfigManager now holds the tenant, POS number and description from
		// the pairing answer.
		ConfigManager config = PosTestSupport.field(pairing, ConfigManager.class);
		assertEquals(4711, config.getDeviceConfiguration().tenantId);
		assertEquals(1, config.getDeviceConfiguration().pos.posNumber);
		assertEquals("Theke", config.getDeviceConfiguration().deviceDescription);

		// Splash checks again and goes on to opening the shift.
		shadowOf(splash).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(FirstTimeOpenPosActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keyIsGroupedAndTooShortKeyIsRejectedWithoutPairing() {
		pairing = Robolectric.buildActivity(PairingActivity.class).setup().get();
		EditText key = pairing.findViewById(R.id.pairing_key_editor);
		// Eight typed digits are shown in two groups of four, so 47111234 becomes 4711 1234.
		key.setText("47111234");
		assertEquals("4711 1234", key.getText().toString());

		// A four-digit key is refused with the same message as a wrong key, and the device stays
		// unpaired.
		assertEquals(pairing.getString(R.string.pairing_failed_auth_rejected), submit("4711"));
		assertFalse(PosTestSupport.field(pairing, PosManager.class).isPaired());
	}
}
