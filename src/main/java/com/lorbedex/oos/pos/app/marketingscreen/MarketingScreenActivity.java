/*
 * Shows the marketing slide show in a full-screen activity that keeps the screen on and gives the
 * display size to ScreenShowFragment through ScreenShowContainer. onCreate injects configManager
 * from the application's object graph. It then either lays out the screen or finishes the activity
 * when the device configuration has no screen show.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.GuardedActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;

import javax.inject.Inject;

public class MarketingScreenActivity extends GuardedActivity implements ScreenShowFragment.ScreenShowContainer {
	
	@Inject
	ConfigManager configManager;
	
	private Point screenSize;

	@Override
	public int getWidth() {
		// Returns 0 until onCreate has measured the display, and stays 0 when the activity
		// finished because there is no screen show.
		return screenSize != null ? screenSize.x : 0;
	}
	
	@Override
	public int getHeight() {
		return screenSize != null ? screenSize.y : 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		
		((PosApplication) getApplication()).getObjectGraph().inject(this);
		
		if (configManager.getDeviceConfiguration().screenShow != null) {
			Display display = getWindowManager().getDefaultDisplay();
			screenSize = new Point();
			display.getSize(screenSize);
			
			setContentView(R.layout.activity_marketing_screen);
			
			ButterKnife.inject(this);
		} else {
			finish();
		}
	}
}
