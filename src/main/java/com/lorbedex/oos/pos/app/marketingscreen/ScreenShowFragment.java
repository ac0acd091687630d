/*
 * Shows a slideshow of marketing slides and keeps it in step with the device configuration by
 * polling. onStart applies the current screen show and schedules a ConfigUpdater on the handler.
 * That task refreshes the config and reports to onSuccess or onError, and both schedule the next
 * poll, so polling runs as a chain. A changed role, position or size restarts the app, changed
 * slides rebuild the adapter, playlist and transitions, and a missing show clears the slides.
 * onCreateView must run first, because it creates the handler and records the role.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.base.PosFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.ScreenShow;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache;
import com.marvinlabs.widget.slideshow.SlideShowView;
import com.marvinlabs.widget.slideshow.playlist.SequentialPlayList;

import java.util.List;

import javax.inject.Inject;

public class ScreenShowFragment extends PosFragment
		implements TaskListener<DeviceConfiguration> {

	/** Injected members */
	@Inject ScreenShowCache screenShowCache;

	/** Must be implemented by the hosting activity */
	public interface ScreenShowContainer {
		int getWidth();
		int getHeight();
	}
	
	/** The role that has been registered on this screen */
	private DeviceConfiguration.Role role;
	
	/** The slideshow view */
	@InjectView(R.id.slideshow) SlideShowView slideShowView;

	/** A handler to schedule config updates */
	private Handler handler;
	/**
	 * The show last applied by applyScreenShow. The change checks compare against it, and its
	 * configTTL is the fallback poll interval.
	 */
	private ScreenShow screenShow;
	/** Set when a refresh without a screen show has cleared the slides */
	private boolean slidesCleared;
	
	/**
	 * Compares slides pairwise in list order: first the count, then url, duration and transition
	 * type. The same slides in a new order therefore count as a change.
	 */
	private boolean isScreenShowChanged(ScreenShow screenShow) {
		int slideTTL = this.screenShow.slideTTL;
		List<ScreenShowSlide> oldSlides = this.screenShow.slides;
		List<ScreenShowSlide> newSlides = screenShow.slides;
		if (oldSlides.size() != newSlides.size()) return true;
		for (int i = 0, count = oldSlides.size(); i < count; i++) {
			ScreenShowSlide oldSlide = oldSlides.get(i);
			ScreenShowSlide newSlide = newSlides.get(i);
			if (! oldSlide.url.equals(newSlide.url)) return true;
			if (! oldSlide.duration.equals(newSlide.duration)) return true;
			if (! oldSlide.transitionType.equals(newSlide.transitionType)) return true;
		}
		return false;
	}
	
	/**
	 * Builds a fresh adapter sized to the host's width and height. The playlist and transition
	 * factory share that adapter, so durations and transitions are read from the same slides. If
	 * the fragment is detached, it returns without touching anything.
	 */
	private void applyScreenShow(ScreenShow screenShow) {
		if(getActivity() == null){
			log.warn("activity is gone?!");
			return;
		}
		// The old adapter's cache is cleared before it is replaced.
		if(slideShowView.getAdapter() instanceof ScreenShowBitmapAdapter){
			((ScreenShowBitmapAdapter)slideShowView.getAdapter()).clearCache();
		}
		final int imgMaxWidth = ((ScreenShowContainer) getActivity()).getWidth();
		final int imgMaxHeight = ((ScreenShowContainer)getActivity()).getHeight();
		ScreenShowBitmapAdapter adapter = new ScreenShowBitmapAdapter(getActivity(),
				screenShow, imgMaxWidth, imgMaxHeight, screenShowCache, false);
		slideShowView.setAdapter(adapter);
		SequentialPlayList playlist = new ScreenShowPlaylist(adapter);
		// Looping is on only with two or more slides, so a single slide does not loop.
		playlist.setLooping(screenShow.slides.size() > 1);
		slideShowView.setPlaylist(playlist);
		slideShowView.setTransitionFactory(new ScreenShowTransitionFactory(adapter));
		this.screenShow = screenShow;
		slidesCleared = false;
	}
	
	/**
	 * Only role, position and size count here. A null show never counts as a change, because slide
	 * differences are handled in onSuccess.
	 */
	private boolean isConfigChanged(DeviceConfiguration deviceConfig) {
		if (this.role != deviceConfig.role) return true;
		ScreenShow screenShow = deviceConfig.screenShow;
		if(screenShow == null) return false;
		return ! (this.screenShow.position.equals(screenShow.position)
			&& this.screenShow.size.equals(screenShow.size));
	}

	private void scheduleConfigUpdate(int delaySeconds) {
		log.info("scheduling config update to be executed in {}secs", delaySeconds);
		// Clearing pending callbacks first keeps at most one poll scheduled at a time.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				new ConfigUpdater(getActivity(), ScreenShowFragment.this).execute();
			}
		}, delaySeconds * 1000);
	}

	private void resetSlideShow() {
		slideShowView.stop();
		ScreenShowBitmapAdapter adapter = (ScreenShowBitmapAdapter) slideShowView.getAdapter();
		if (adapter != null) {
			adapter.clearCache();
		}
	}
	
	/** refresh device config failed; try again after the config TTL */
	@Override public void onError(Exception e) {
		log.warn("could not refresh device config, skipping it for now", e);
		// A failed refresh retries after the current show's configTTL.
		scheduleConfigUpdate(screenShow.configTTL);
	}

	/** refresh device config succeeded */
	@Override public void onSuccess(DeviceConfiguration deviceConfig) {
		// When the config changes, the slides stop and pending polls are dropped before the
		// restart. The early return keeps a new poll from being scheduled.
		if (isConfigChanged(deviceConfig)) {
			log.info("Device config has changed; requires app restart...");
			resetSlideShow();
			handler.removeCallbacksAndMessages(null);
			PosApplication.restartApplication();
			return;
		}
		int refreshIn;
		ScreenShow newShow = deviceConfig.screenShow;
		// Slides are rebuilt when they differ or were cleared. The next poll uses the new show's TTL.
		if (newShow != null) {
			// slidesCleared forces a rebuild even when the returning show matches the old one,
			// because resetSlideShow has already stopped the view and emptied the adapter's cache.
			if (slidesCleared || isScreenShowChanged(newShow)) {
				log.info("Screen show has changed; will refresh slides...");
				applyScreenShow(newShow);
				slideShowView.play();
			}
			refreshIn = newShow.configTTL;
		} else {
			// With no show, the slides are stopped and cleared, but polling continues at the last
			// applied show's TTL.
			resetSlideShow();
			slidesCleared = true;
			refreshIn = this.screenShow.configTTL;
		}
		scheduleConfigUpdate(refreshIn);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		// Fails here rather than later, because applyScreenShow casts the activity to
		// ScreenShowContainer.
		if (!(getActivity() instanceof ScreenShowContainer)) {
			throw new IllegalStateException(
					this + " requires an activity which implements " + ScreenShowContainer.class);
		}
		View view = inflater.inflate(R.layout.fragment_screenshow, container, false);
		ButterKnife.inject(this, view);
		// The role is captured once, so a later role change is detected by isConfigChanged.
		this.role = configManager.getDeviceConfiguration().role;
		handler = new Handler();
		return view;
	}

	@Override public void onPause() {
		slideShowView.pause();
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		slideShowView.play();
	}
	
	@Override public void onStart() {
		super.onStart();
		// Without a configured show, nothing is applied and no poll is scheduled.
		ScreenShow screenShow = configManager.getDeviceConfiguration().screenShow;
		if(screenShow != null){
			applyScreenShow(screenShow);
			scheduleConfigUpdate(screenShow.configTTL);
		}
	}

	@Override public void onStop() {
		resetSlideShow();
		// Dropping pending callbacks stops the poll chain while the fragment is stopped.
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}
	
	public static class ConfigUpdater extends PosAsyncTask<Void, Void, DeviceConfiguration> {
		@Inject ConfigManager configManager;
		/**
		 * volatile, so a value written in runTask is visible in onPostExecute even if the two run
		 * on different threads.
		 */
		private volatile Exception error = null;
		public ConfigUpdater(Context context, TaskListener taskListener) {
			super(context);
			setTaskListener(taskListener);
		}

		@Override protected DeviceConfiguration runTask() {
			try {
				configManager.refreshDeviceConfiguration();
				return configManager.getDeviceConfiguration();
			} catch (Exception e) {
				error = e;
			}
			// The result is null on failure; onPostExecute chooses success or failure by error,
			// not by the result.
			return null;
		}

		@Override protected void onPostExecute(DeviceConfiguration result) {
			if (error == null) {
				fireSuccess(result);
			} else {
				fireFailure(error);
			}
		}
	}
}
