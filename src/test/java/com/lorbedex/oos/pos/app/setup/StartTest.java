package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J01 on a fresh install: the application starts and the launcher shows the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsWelcomeAndStartsPairing() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PosApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		TextView header = splash.findViewById(R.id.splash_welcome_header);
		Button pairing = splash.findViewById(R.id.splash_continue_pairing);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, pairing.getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_goto_webpage).getVisibility());

		pairing.performClick();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(PairingActivity.class.getName(), started.getComponent().getClassName());
	}
}
