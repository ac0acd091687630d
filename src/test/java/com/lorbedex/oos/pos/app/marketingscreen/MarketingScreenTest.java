package com.lorbedex.oos.pos.app.marketingscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.setup.SplashActivity;
import com.marvinlabs.widget.slideshow.SlideShowView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.slides.SlideServer;

/**
 * A device in role MARKETING_SCREEN shows the slides of its configuration in turn (red 8 s,
 * green 5 s, blue 5 s; stubs/data/portal/marketingScreenConfig.json), loaded from the slide
 * stand-in and cached, and reads its configuration again every configTTL (600 s).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketingScreenTest {

	private static final int RED = 0xc0392b, GREEN = 0x27ae60, BLUE = 0x2980b9, YELLOW = 0xf1c40f;

	private final SlideServer slides = new SlideServer(null);
	private File config;
	private SlideShowView show;

	@Before
	public void startSlideServer() throws Exception {
		slides.start(0);
		config = new File(PosTestSupport.portalData(), "marketingScreenConfig.json");
		edit("127.0.0.1:18480", "127.0.0.1:" + slides.getPort());
	}

	@After
	public void stopSlideServer() {
		slides.stop();
	}

	private void edit(String from, String to) throws Exception {
		Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
				.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** Pairs the device with the marketing screen's key and starts it from its launcher. */
	private Activity startScreen() {
		PosTestSupport.pair("47117890");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		PosTestSupport.waitFor(splash::isFinishing);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(MarketingScreenActivity.class, next).setup().get();
		if (!screen.isFinishing()) {
			show = (SlideShowView) screen.getFragmentManager().findFragmentByTag("marketing_screen_show").getView();
		}
		return screen;
	}

	private static void later(int seconds) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Whether the slide on screen is the image of this colour. */
	private boolean showing(int rgb) {
		return show.getChildCount() > 0 && (((BitmapDrawable) ((ImageView) show.getChildAt(show.getChildCount() - 1))
				.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff) == rgb;
	}

	private void waitForSlide(int rgb) {
		PosTestSupport.waitFor(() -> showing(rgb));
	}

	@Test
	public void slidesTakeTurnsAreCachedAndChangeAfterTheConfigurationTtl() throws Exception {
		startScreen();
		waitForSlide(RED);
		later(8);
		waitForSlide(GREEN);
		later(5);
		waitForSlide(BLUE);
		later(5);
		waitForSlide(RED);
		// one download: a request for the size, one for the picture
		assertEquals(2, slides.getRequestCount("/320x180/c0392b.png"));

		edit("160x90/2980b9", "160x90/f1c40f");
		Object before = show.getAdapter();
		later(600);
		PosTestSupport.waitFor(() -> show.getAdapter() != before);
		waitForSlide(RED);
		later(8);
		waitForSlide(GREEN);
		later(5);
		waitForSlide(YELLOW);
		assertEquals(3, show.getAdapter().getCount());
		// the slides that stayed came from the cache
		assertEquals(2, slides.getRequestCount("/320x180/c0392b.png"));
		assertEquals(2, slides.getRequestCount("/320x180/27ae60.png"));
	}

	/** A slide whose picture the server lacks is left out; a new role on the portal restarts the app at the next refresh. */
	@Test
	public void missingSlideIsLeftOutAndANewRoleRestartsTheApp() throws Exception {
		edit("320x180/27ae60.png", "gone.png");
		startScreen();
		waitForSlide(RED);
		// the next slide's picture is asked for after 8 s; the one after it comes 5 s after the failure
		PosTestSupport.waitFor(() -> {
			later(1);
			return showing(BLUE);
		});
		assertEquals(1, slides.getRequestCount("/gone.png"));

		Files.copy(new File(PosTestSupport.portalData(), "customerDisplayConfig.json").toPath(), config.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		later(600);
		PosTestSupport.waitFor(() -> Shadows.shadowOf(PosApplication.getInstance()).peekNextStartedActivity() != null);
		assertEquals(SplashActivity.class.getName(),
				Shadows.shadowOf(PosApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutScreenShowTheScreenCloses() throws Exception {
		edit("\"screenshow\"", "\"noScreenshow\"");
		assertTrue(startScreen().isFinishing());
	}
}
