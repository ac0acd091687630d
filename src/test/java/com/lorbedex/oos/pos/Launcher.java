package com.lorbedex.oos.pos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbedex.oos.pos.app.setup.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, with Robolectric as its host: Robolectric creates the
 * application named in the manifest (PosApplication), this launches the launcher activity
 * (SplashActivity), lets the main looper run and prints the texts the screen shows.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.lorbedex.oos.pos.Launcher -Dexec.classpathScope=test
 */
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host's part: Robolectric runs this as the Android process. */
	@RunWith(RobolectricTestRunner.class)
	public static class Host {

		@Test
		public void start() {
			ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
			ShadowLooper.idleMainLooper();
			System.out.println("== " + controller.get().getClass().getSimpleName());
			print(controller.get().getWindow().getDecorView());
		}
	}

	/** Prints every visible text of a view tree, one a line. */
	public static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
