/*
 * Stand-in for com.marvinlabs.widget.slideshow.transition.NoTransitionFactory of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its caller
 * ScreenShowTransitionFactory.
 */
package com.marvinlabs.widget.slideshow.transition;

import android.animation.Animator;
import android.view.View;

import com.marvinlabs.widget.slideshow.SlideShowView;
import com.marvinlabs.widget.slideshow.TransitionFactory;

/** the next slide replaces the previous one at once */
public class NoTransitionFactory implements TransitionFactory {

    @Override
    public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        target.setAlpha(1f);
        return null;
    }

    @Override
    public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        return null;
    }
}
