/*
 * Stand-in for com.marvinlabs.widget.slideshow.transition.FlipTransitionFactory (with its FlipAxis)
 * of the MarvinLabs android-slideshow-widget, which no Maven registry serves. Written for this app
 * from its caller ScreenShowTransitionFactory.
 */
package com.marvinlabs.widget.slideshow.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import com.marvinlabs.widget.slideshow.SlideShowView;

/**
 * The previous slide turns away by a quarter turn about the axis, then the next one turns in
 * from the other side.
 */
public class FlipTransitionFactory extends AnimatedTransitionFactory {

    public enum FlipAxis {
        /** turns about the horizontal axis (top edge goes back) */
        HORIZONTAL,
        /** turns about the vertical axis (side edge goes back) */
        VERTICAL
    }

    private final FlipAxis axis;

    public FlipTransitionFactory() {
        this(DEFAULT_DURATION, FlipAxis.VERTICAL);
    }

    public FlipTransitionFactory(long duration, FlipAxis axis) {
        super(duration);
        this.axis = axis;
    }

    private Property<View, Float> rotation() {
        return axis == FlipAxis.HORIZONTAL ? View.ROTATION_X : View.ROTATION_Y;
    }

    @Override
    public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        rotation().set(target, -90f);
        final ObjectAnimator in = ObjectAnimator.ofFloat(target, rotation(), -90f, 0f);
        in.setDuration(duration / 2);
        in.setStartDelay(fromSlide >= 0 ? duration / 2 : 0);
        return in;
    }

    @Override
    public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        return ObjectAnimator.ofFloat(target, rotation(), 0f, 90f).setDuration(duration / 2);
    }
}
