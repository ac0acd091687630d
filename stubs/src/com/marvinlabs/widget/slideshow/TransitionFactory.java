/*
 * Stand-in for com.marvinlabs.widget.slideshow.TransitionFactory of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its callers
 * (ScreenShowTransitionFactory, ScreenShowFragment); it holds only what they use.
 */
package com.marvinlabs.widget.slideshow;

import android.animation.Animator;
import android.view.View;

/**
 * Makes the animations with which SlideShowView changes from one slide to the next. A null
 * animator means the view appears (or goes) at once.
 */
public interface TransitionFactory {

    /** animates the view of slide toSlide onto the screen */
    Animator getInAnimator(View target, SlideShowView parent, int fromSlide, int toSlide);

    /** animates the view of slide fromSlide off the screen */
    Animator getOutAnimator(View target, SlideShowView parent, int fromSlide, int toSlide);
}
