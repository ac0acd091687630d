/*
 * Signals an error to the user. vibrate runs a 500 ms vibration, or falls back to beep on devices
 * without a vibrator. beep plays a 200 ms tone on the alarm stream through one shared
 * ToneGenerator, which is created on the first call.
 */
package com.lorbedex.oos.android.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public abstract class ErrorUtil {

	private static ToneGenerator toneGenerator;

	public static void vibrate(final Context context) {
		if (context == null) {
			return;
		}
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			vibrator.vibrate(500);
		} else {
			beep(context);
		}
	}

	public static void beep(final Context context) {
		if (toneGenerator == null) { // lazy instantiation
			toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100); // 100 percent volume
		}
		toneGenerator.startTone(97, 200);
	}

}
