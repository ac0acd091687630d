package com.lorbedex.oos.pos.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.usb.UsbDeviceConnection;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.setup.UnlockActivity;
import com.lorbedex.oos.pos.business.setup.PosManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.waiterlock.WaiterLock;

/** A waiter key on the USB waiter lock logs the waiter on (table plan) or unlocks the POS. */
@RunWith(RobolectricTestRunner.class)
public class WaiterLockTest {

	private final WaiterLock lock = new WaiterLock(0x1667, 0x0005);

	/** Plugs the lock in and names it in the device configuration, then pairs and opens the shift. */
	private void setUp(String pairingKey) throws Exception {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("waiterLock.vendorId", "0x1667"));
		lock.plugIn(RuntimeEnvironment.getApplication());
		PosTestSupport.pair(pairingKey);
		PosTestSupport.openShift();
	}

	/** The connection the screen's WaiterLockService opened to the lock. */
	private static UsbDeviceConnection connection(Activity screen) {
		WaiterLockService service = PosTestSupport.field(screen, WaiterLockService.class);
		PosTestSupport.waitFor(() -> service.usbConnection != null);
		return service.usbConnection.deviceConnection;
	}

	private static String waiter(Activity plan) {
		return ((TextView) plan.findViewById(R.id.tableplan_cashier_name)).getText().toString();
	}

	@Test
	public void waiterKeyLogsTheWaiterOn() throws Exception {
		setUp(PosTestSupport.RESTAURANT_KEY);
		Activity plan = PosTestSupport.startApp();
		lock.putKey(connection(plan), "C0017");
		PosTestSupport.waitFor(() -> "Ben".equals(waiter(plan)));
	}

	/** Taking the key off logs the waiter off; an unknown key is reported and logs nobody on. */
	@Test
	public void keyOffLogsOffAndUnknownKeyIsRefused() throws Exception {
		setUp(PosTestSupport.RESTAURANT_KEY);
		Activity plan = PosTestSupport.startApp();
		UsbDeviceConnection connection = connection(plan);
		lock.putKey(connection, "C0012");
		PosTestSupport.waitFor(() -> "Anna".equals(waiter(plan)));
		lock.takeKeyOff(connection);
		PosTestSupport.waitFor(() -> "- - -".equals(waiter(plan)));
		lock.putKey(connection, "C0099");
		PosTestSupport.waitFor(() -> ShadowToast.showedToast(plan.getString(R.string.cashier_id_unknown, "INC0099")));
		assertTrue("- - -".equals(waiter(plan)));
	}

	/** On a locked counter POS the cashier's key unlocks it. */
	@Test
	public void cashierKeyUnlocks() throws Exception {
		setUp(PosTestSupport.COUNTER_KEY);
		Activity sale = PosTestSupport.startApp();
		shadowOf(sale).clickMenuItem(R.id.action_lock_pos);
		UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		PosManager posManager = PosTestSupport.field(unlock, PosManager.class);
		assertTrue(posManager.isLocked());
		lock.putKey(connection(unlock), "C0012");
		PosTestSupport.waitFor(() -> !posManager.isLocked() && unlock.isFinishing());
	}
}
