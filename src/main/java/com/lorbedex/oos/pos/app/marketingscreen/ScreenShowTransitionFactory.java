package com.lorbedex.oos.pos.app.marketingscreen;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.marvinlabs.widget.slideshow.TransitionFactory;
import com.marvinlabs.widget.slideshow.transition.FadeTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.FlipTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.NoTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.RandomTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.SlideAndZoomTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.ZoomTransitionFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each slide transition type to a slideshow library transition factory, keyed by
 * ScreenShowSlide.TransitionType.
 */
public class ScreenShowTransitionFactory implements TransitionFactory {

	private final Map transitionFactories;
	private final ScreenShowBitmapAdapter adapter;

	private static final TransitionFactory noTransitionFactory = new NoTransitionFactory();
	
	/**
	 * One factory is registered per listed type; any other type has no entry in the map. The two
	 * flip entries share the same 500 argument and differ only in axis.
	 */
	public ScreenShowTransitionFactory(ScreenShowBitmapAdapter adapter) {
		this.adapter = adapter;
		this.transitionFactories = new HashMap();
		this.transitionFactories.put(ScreenShowSlide.TransitionType.FADE, new FadeTransitionFactory());
		this.transitionFactories.put(ScreenShowSlide.TransitionType.ZOOM, new ZoomTransitionFactory());
		this.transitionFactories.put(ScreenShowSlide.TransitionType.SLIDE_AND_ZOOM, new SlideAndZoomTransitionFactory());
		this.transitionFactories.put(ScreenShowSlide.TransitionType.FLIP_HORIZONTAL, new FlipTransitionFactory(500, FlipTransitionFactory.FlipAxis.HORIZONTAL));
		this.transitionFactories.put(ScreenShowSlide.TransitionType.FLIP_VERTICAL, new FlipTransitionFactory(500, FlipTransitionFactory.FlipAxis.VERTICAL));
		this.transitionFactories.put(ScreenShowSlide.TransitionType.RANDOM, new RandomTransitionFactory());
	}
}
