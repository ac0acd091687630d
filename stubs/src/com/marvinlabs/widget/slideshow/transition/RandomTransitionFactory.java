/*
 * Stand-in for com.marvinlabs.widget.slideshow.transition.RandomTransitionFactory of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its caller
 * ScreenShowTransitionFactory.
 */
package com.marvinlabs.widget.slideshow.transition;

import android.animation.Animator;
import android.view.View;

import com.marvinlabs.widget.slideshow.SlideShowView;
import com.marvinlabs.widget.slideshow.TransitionFactory;

import java.util.Random;

/** each slide change uses one of the other transitions, picked at random */
public class RandomTransitionFactory implements TransitionFactory {

    private final TransitionFactory[] factories;
    private final Random random = new Random();

    /** the factory picked for the change in progress, so in and out animations match */
    private TransitionFactory current;
    private int currentToSlide = Integer.MIN_VALUE;

    public RandomTransitionFactory() {
        this(AnimatedTransitionFactory.DEFAULT_DURATION);
    }

    public RandomTransitionFactory(long duration) {
        factories = new TransitionFactory[] {
                new FadeTransitionFactory(duration),
                new ZoomTransitionFactory(duration),
                new SlideAndZoomTransitionFactory(duration),
                new FlipTransitionFactory(duration, FlipTransitionFactory.FlipAxis.HORIZONTAL),
                new FlipTransitionFactory(duration, FlipTransitionFactory.FlipAxis.VERTICAL)
        };
    }

    private TransitionFactory pick(int toSlide) {
        if (current == null || currentToSlide != toSlide) {
            current = factories[random.nextInt(factories.length)];
            currentToSlide = toSlide;
        }
        return current;
    }

    @Override
    public Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        return pick(toSlide).getInAnimator(target, parent, fromSlide, toSlide);
    }

    @Override
    public Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide) {
        return pick(toSlide).getOutAnimator(target, parent, fromSlide, toSlide);
    }
}
