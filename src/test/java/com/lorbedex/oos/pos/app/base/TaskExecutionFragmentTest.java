/*
 * Drives the pairing screen with Robolectric: it enters the counter key, commits, and recreates
 * the activity while pairing runs, as a rotation would. It then waits until the recreated instance
 * finishes and checks that its PosManager reports paired.
 */
package com.lorbedex.oos.pos.app.base;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.setup.PairingActivity;
import com.lorbedex.oos.pos.business.setup.PosManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutionFragmentTest {

	/** A task's outcome goes to the activity attached when it arrives: pairing still finishes the screen after a rotation. */
	@Test
	public void outcomeReachesTheRecreatedActivity() {
		ActivityController<PairingActivity> controller = Robolectric.buildActivity(PairingActivity.class).setup();
		((EditText) controller.get().findViewById(R.id.pairing_key_editor)).setText(PosTestSupport.COUNTER_KEY);
		controller.get().findViewById(R.id.pairing_commit_button).performClick();
		// The recreation comes after the click and before any waiting, so the pairing task is
		// still pending across it; finishing is checked on the new instance only.
		PairingActivity recreated = controller.recreate().get();
		PosTestSupport.waitFor(recreated::isFinishing);
		assertTrue(PosTestSupport.field(recreated, PosManager.class).isPaired());
	}
}
