/*
 * ButterKnife view binding for ScreenShowFragment. inject finds the view with id slideshow in the
 * source and stores it in slideShowView, with findRequiredView handling a missing view. reset sets
 * the field back to null.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.marvinlabs.widget.slideshow.SlideShowView;

public class ScreenShowFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.slideshow, "field 'slideShowView'");
		target.slideShowView = (SlideShowView)view;
	}

	public static void reset(com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment target) {
		target.slideShowView = null;
	}
}
