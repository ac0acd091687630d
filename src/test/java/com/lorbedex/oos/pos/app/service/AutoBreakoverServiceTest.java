/*
 * Drives a self-checkout POS through opening a shift dated yesterday, then fires the breakover
 * alarm the app scheduled by building the service from the alarm's saved intent. The service's
 * static scheduled flag is reset first, so the alarm is set again in this run. After the service
 * restarts the app at SplashActivity, the test checks that the back-office stub shows the shift
 * open. Once the transaction sender has run, it checks that both days' open and close transactions
 * arrived.
 */
package com.lorbedex.oos.pos.app.service;

import static com.lorbedex.oos.pos.PosTestSupport.portal;
import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.setup.OpenPosActivity;
import com.lorbedex.oos.pos.app.setup.SplashActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** On a self-checkout POS the breakover alarm closes yesterday's shift and opens today's. */
@RunWith(RobolectricTestRunner.class)
public class AutoBreakoverServiceTest {

	@Test
	public void alarmClosesYesterdaysShiftAndOpensToday() throws Exception {
		// A fresh process: the alarm is set once per process.
		Field scheduled = AutoBreakoverService.class.getDeclaredField("scheduled");
		scheduled.setAccessible(true);
		scheduled.set(null, false);
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig")
				.addProperty("posMode", "SelfCheckoutRetail"));
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		// Opening the shift on yesterday's date gives the breakover a past day to close.
		LocalDate yesterday = LocalDate.now().minusDays(1);
		OpenPosActivity open = Robolectric.buildActivity(OpenPosActivity.class).setup().get();
		((Spinner) open.findViewById(R.id.open_pos_cashier_choice)).setSelection(1);
		// Lets the main looper handle the cashier selection before the PIN is typed.
		ShadowLooper.idleMainLooper();
		((EditText) open.findViewById(R.id.open_pos_cashier_pin)).setText("1111");
		((EditText) open.findViewById(R.id.open_pos_balance_edit)).setText("0");
		open.findViewById(R.id.open_pos_date).performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0 and LocalDate's from 1, hence the minus one: March, month
		// 3, is passed as 2.
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		open.findViewById(R.id.open_pos_local_commit).performClick();
		// Committing finishes the activity; waiting for that makes the shift open before the app
		// is started.
		waitFor(open::isFinishing);
		PosTestSupport.startApp();

		PosApplication app = PosApplication.getInstance();
		// Empties the queue of started activities, so the peek below sees only what the service
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		AlarmManager alarms = (AlarmManager) PosApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		// Stands in for the alarm firing: the service is built with the intent saved in the
		// alarm's pending intent and is given one start command.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Robolectric.buildService(AutoBreakoverService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		// Waits up to 60000 for the service to start an activity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 60000);

		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("OPEN", portal().getShiftState(1, 1));
		// Runs the sender so the transactions stored on the POS reach the back-office stub that
		// sent() reads.
		Robolectric.buildService(TransactionSenderService.class).create().startCommand(0, 1);
		waitFor(() -> sent().contains("POSOPEN " + LocalDate.now()) && sent().contains("POSCLOSE " + yesterday));
		// both days' transactions are at the back office
		assertTrue(sent().toString(), sent().contains("POSOPEN " + yesterday));
	}

	/** "type bookingDate" of each transaction the back office holds. */
	private static Set<String> sent() {
		// A set, so order and repeats among the transactions do not count; each entry joins header
		// type and bookingDate with one space, as the expected strings are built from LocalDate's
		// text.
		Set<String> sent = new HashSet<>();
		portal().getTransactions().forEach(tx -> sent.add(tx.getAsJsonObject("header").get("type").getAsString() + " "
				+ tx.getAsJsonObject("header").get("bookingDate").getAsString()));
		return sent;
	}
}
