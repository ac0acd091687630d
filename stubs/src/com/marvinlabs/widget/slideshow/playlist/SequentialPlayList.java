/*
 * Stand-in for com.marvinlabs.widget.slideshow.playlist.SequentialPlayList of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its callers
 * (ScreenShowFragment, ScreenShowPlaylist); it holds only what they use.
 */
package com.marvinlabs.widget.slideshow.playlist;

/**
 * Plays the slides in their order, each for its duration; after the last slide it starts over
 * when looping, else the show stays on the last slide.
 */
public class SequentialPlayList {

    /** how long a slide is shown when the subclass gives no duration of its own */
    public static final long DEFAULT_SLIDE_DURATION = 5000;

    private boolean looping = true;

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    /** milliseconds the slide at the position stays on screen */
    public long getSlideDuration(int position) {
        return DEFAULT_SLIDE_DURATION;
    }

    /** the slide that follows current in a show of slideCount slides, -1 when the show ends */
    public int getNextSlide(int current, int slideCount) {
        if (slideCount <= 0) {
            return -1;
        }
        if (current + 1 < slideCount) {
            return current + 1;
        }
        return looping ? 0 : -1;
    }
}
