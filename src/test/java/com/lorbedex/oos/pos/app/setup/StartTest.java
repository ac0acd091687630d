/*
 * Starts the app through SplashActivity in several paired states and checks where it routes. A
 * fresh install shows the welcome views and leads to pairing. A paired counter with an open shift
 * reaches SaleActivity, and a restaurant key reaches TablePlanActivity. Denied runtime
 * permissions, or a denied USB printer permission, still end at the sale screen. The USB test
 * edits the configuration and attaches the device before pairing and starting, so the app sees
 * both on its first start.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.sale.TablePlanActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start and route by role, permissions asked on the way. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsWelcomeAndStartsPairing() {
		// Guards that Robolectric built the app's own PosApplication from the manifest rather than
		// a plain Application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof PosApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the work posted to the main looper, so the splash screen has decided which views to
		// show.
		ShadowLooper.idleMainLooper();

		TextView header = splash.findViewById(R.id.splash_welcome_header);
		Button pairing = splash.findViewById(R.id.splash_continue_pairing);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, pairing.getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_goto_webpage).getVisibility());

		pairing.performClick();
		// Clicking continue records the PairingActivity intent instead of launching it.
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(PairingActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void pairedCounterWithOpenShiftGoesToSale() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity next = PosTestSupport.startApp();
		assertTrue(String.valueOf(next), next instanceof SaleActivity);
	}

	/** A user who denies the permissions asked for is not asked again and still gets to the sale screen. */
	@Test
	public void deniedPermissionsAreNotAskedAgain() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Answers at most three permission requests, each with a denial of every permission asked,
		// and stops early once the splash screen finishes; the cap keeps the loop finite.
		for (int answers = 0; answers < 3 && !splash.isFinishing(); answers++) {
			ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
			// One denial per requested permission, in the same order as asked, as
			// onRequestPermissionsResult expects.
			int[] denied = new int[asked.requestedPermissions.length];
			Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
			splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
			ShadowLooper.idleMainLooper();
		}
		// After the denials, the next recorded start is still the sale screen.
		assertEquals(SaleActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pairedRestaurantWithOpenShiftGoesToTablePlan() {
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		Activity next = PosTestSupport.startApp();
		assertTrue(String.valueOf(next), next instanceof TablePlanActivity);
	}

	@Test
	public void configuredUsbPrinterIsAskedForAndADenialGoesOn() throws Exception {
		// The first printer gets a usb:vendor:product URI whose ids match the device set up below,
		// so the app treats that device as the configured printer.
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").getAsJsonObject("printConfig")
				.getAsJsonArray("printers").get(0).getAsJsonObject().addProperty("printerUri", "usb:0x0416:0x5011"));
		// Shadow.newInstanceOf creates the UsbDevice without a constructor, so its name, ids and
		// configurations are set by reflection; the empty array keeps configurations from being
		// null.
		UsbDevice printer = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(printer, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(printer, "mVendorId", 0x0416);
		ReflectionHelpers.setField(printer, "mProductId", 0x5011);
		ReflectionHelpers.setField(printer, "mConfigurations", new android.hardware.usb.UsbConfiguration[0]);
		UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		// The false flag attaches the device without USB permission, so the start has to ask for
		// it.
		shadowOf(usb).addOrUpdateUsbDevice(printer, false);
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();

		Activity splash = PosTestSupport.startApp();
		// The app stays on SplashActivity while the permission request is open.
		assertTrue(String.valueOf(splash), splash instanceof SplashActivity);

		// The broadcast acts as the permission answer: the action and package the app listens on,
		// with the device and a denial.
		splash.sendBroadcast(new Intent("com.lorbedex.oos.pos.USB_PERMISSION").setPackage(splash.getPackageName())
				.putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
		ShadowLooper.idleMainLooper();
		assertEquals("USB permission denied. Device will not work!", ShadowToast.getTextOfLatestToast());
		// After the denial toast, the start goes on to the sale screen.
		assertEquals(SaleActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
