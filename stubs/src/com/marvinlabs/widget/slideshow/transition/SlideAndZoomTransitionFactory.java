/*
 * Stand-in for com.marvinlabs.widget.slideshow.transition.SlideAndZoomTransitionFactory of the
 * MarvinLabs android-slideshow-widget, which no Maven registry serves. Written for this app from
 * its caller ScreenShowTransitionFactory.
 */
package com.marvinlabs.widget.slideshow.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.marvinlabs.widget.slideshow.SlideShowView;

/** the previous slide shrinks and fades, then the next one slides in from the right */
public class SlideAndZoomTransitionFactory extends AnimatedTransitionFactory {

    private static final float SHRUNK = 0.7f;

    public SlideAndZoomTransitionFactory() {
        this(DEFAULT_DURATION);
    }

    public SlideAndZoomTransitionFactory(long duration) {
        super(duration);
    }

    @Override
    public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        final float width = parent.getWidth();
        target.setTranslationX(width);
        final ObjectAnimator slide = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, width, 0f);
        slide.setDuration(duration);
        slide.setStartDelay(duration / 2);
        return slide;
    }

    @Override
    public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, SHRUNK),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, SHRUNK),
                ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f));
        set.setDuration(duration);
        return set;
    }
}
