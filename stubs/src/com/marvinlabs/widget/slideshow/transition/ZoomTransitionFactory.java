/*
 * Stand-in for com.marvinlabs.widget.slideshow.transition.ZoomTransitionFactory of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its caller
 * ScreenShowTransitionFactory.
 */
package com.marvinlabs.widget.slideshow.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.marvinlabs.widget.slideshow.SlideShowView;

/** the next slide grows from the centre while the previous one shrinks away */
public class ZoomTransitionFactory extends AnimatedTransitionFactory {

    public ZoomTransitionFactory() {
        this(DEFAULT_DURATION);
    }

    public ZoomTransitionFactory(long duration) {
        super(duration);
    }

    @Override
    public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        target.setScaleX(0f);
        target.setScaleY(0f);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0f, 1f));
        set.setDuration(duration);
        return set;
    }

    @Override
    public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0f));
        set.setDuration(duration);
        return set;
    }
}
