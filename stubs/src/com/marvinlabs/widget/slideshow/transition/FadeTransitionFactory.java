/*
 * Stand-in for com.marvinlabs.widget.slideshow.transition.FadeTransitionFactory of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its caller
 * ScreenShowTransitionFactory.
 */
package com.marvinlabs.widget.slideshow.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.marvinlabs.widget.slideshow.SlideShowView;

/** the previous slide fades out while the next one fades in */
public class FadeTransitionFactory extends AnimatedTransitionFactory {

    public FadeTransitionFactory() {
        this(DEFAULT_DURATION);
    }

    public FadeTransitionFactory(long duration) {
        super(duration);
    }

    @Override
    public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        target.setAlpha(0f);
        return ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f).setDuration(duration);
    }

    @Override
    public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f).setDuration(duration);
    }
}
