/*
 * Part of the stand-in for the transition factories of the MarvinLabs android-slideshow-widget,
 * which no Maven registry serves: the duration the animated factories share. Written for this app.
 */
package com.marvinlabs.widget.slideshow.transition;

import com.marvinlabs.widget.slideshow.TransitionFactory;

/** a transition that animates for a given time */
public abstract class AnimatedTransitionFactory implements TransitionFactory {

    public static final long DEFAULT_DURATION = 500;

    protected final long duration;

    protected AnimatedTransitionFactory(long duration) {
        this.duration = duration;
    }
}
