/*
 * Picks the slide-change animation from each slide's transition type, using the same adapter as
 * the playlist. Both the in animator and the out animator are chosen by the incoming slide. The
 * outgoing and incoming views therefore animate with one matching factory, and the outgoing
 * slide's own type plays no part. Types missing from the map, or positions with no slide, fall
 * back to a factory that does not animate.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import android.animation.Animator;
import android.view.View;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.marvinlabs.widget.slideshow.SlideShowView;
import com.marvinlabs.widget.slideshow.TransitionFactory;
import com.marvinlabs.widget.slideshow.transition.FadeTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.FlipTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.NoTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.RandomTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.SlideAndZoomTransitionFactory;
import com.marvinlabs.widget.slideshow.transition.ZoomTransitionFactory;

import java.util.HashMap;
import java.util.Map;

public class ScreenShowTransitionFactory implements TransitionFactory {

	/**
	 * Keyed by ScreenShowSlide.TransitionType; filled once in the constructor and only read
	 * afterwards.
	 */
	private final Map transitionFactories;
	private final ScreenShowBitmapAdapter adapter;

	/**
	 * A single no-animation factory is shared by every instance as the fallback.
	 */
	private static final TransitionFactory noTransitionFactory = new NoTransitionFactory();
	
	public ScreenShowTransitionFactory(ScreenShowBitmapAdapter adapter) {
		this.adapter = adapter;
		this.transitionFactories = new HashMap();
		this.transitionFactories.put(ScreenShowSlide.TransitionType.FADE, new FadeTransitionFactory());
		this.transitionFactories.put(ScreenShowSlide.TransitionType.ZOOM, new ZoomTransitionFactory());
		this.transitionFactories.put(ScreenShowSlide.TransitionType.SLIDE_AND_ZOOM, new SlideAndZoomTransitionFactory());
		// Both flip factories use a duration of 500 and differ only in axis.
		this.transitionFactories.put(ScreenShowSlide.TransitionType.FLIP_HORIZONTAL, new FlipTransitionFactory(500, FlipTransitionFactory.FlipAxis.HORIZONTAL));
		this.transitionFactories.put(ScreenShowSlide.TransitionType.FLIP_VERTICAL, new FlipTransitionFactory(500, FlipTransitionFactory.FlipAxis.VERTICAL));
		this.transitionFactories.put(ScreenShowSlide.TransitionType.RANDOM, new RandomTransitionFactory());
	}
	/**
	 * The transition into a slide is the one its own transition type names; a slide without a
	 * registered type changes without animation.
	 */
	private TransitionFactory factoryFor(int slidePosition) {
		ScreenShowSlide slide = adapter.getItem(slidePosition);
		// A null slide and an unmapped type both resolve to null here, which the next line
		// replaces with the fallback.
		TransitionFactory factory = slide != null ? (TransitionFactory) this.transitionFactories.get(slide.transitionType) : null;
		return factory != null ? factory : noTransitionFactory;
	}

	@Override
	public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
		return factoryFor(toSlide).getInAnimator(target, parent, fromSlide, toSlide);
	}

	@Override
	public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
		// The lookup uses toSlide, not fromSlide, so the outgoing view animates with the incoming
		// slide's transition.
		return factoryFor(toSlide).getOutAnimator(target, parent, fromSlide, toSlide);
	}
}
