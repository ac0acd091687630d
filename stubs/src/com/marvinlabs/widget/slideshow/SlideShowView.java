/*
 * Stand-in for com.marvinlabs.widget.slideshow.SlideShowView of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its callers
 * (ScreenShowFragment and its view injector, layout fragment_screenshow); it holds only what they
 * use.
 */
package com.marvinlabs.widget.slideshow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.marvinlabs.widget.slideshow.adapter.GenericBitmapAdapter;
import com.marvinlabs.widget.slideshow.playlist.SequentialPlayList;

/**
 * Shows the adapter's bitmaps one after the other: each slide stays for the playlist's duration,
 * then the next one comes in with the transition factory's animations.
 */
public class SlideShowView extends FrameLayout {

    private GenericBitmapAdapter<?> adapter;
    private SequentialPlayList playlist = new SequentialPlayList();
    private TransitionFactory transitionFactory;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** slide on screen, -1 before the first one */
    private int currentSlide = -1;
    private View currentView;
    private boolean playing = false;
    /** counts starts and stops so late bitmap deliveries of an earlier show are dropped */
    private int generation = 0;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public SlideShowView(Context context) {
        super(context);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenericBitmapAdapter<?> getAdapter() {
        return adapter;
    }

    /** a new adapter ends the running show; play() starts the new one */
    public void setAdapter(GenericBitmapAdapter<?> adapter) {
        stop();
        this.adapter = adapter;
    }

    public void setPlaylist(SequentialPlayList playlist) {
        this.playlist = playlist != null ? playlist : new SequentialPlayList();
    }

    public void setTransitionFactory(TransitionFactory transitionFactory) {
        this.transitionFactory = transitionFactory;
    }

    /** starts the show at its first slide, or goes on after pause() with the next slide */
    public void play() {
        if (playing || adapter == null || adapter.getCount() == 0) {
            return;
        }
        playing = true;
        generation++;
        if (currentSlide < 0) {
            showSlide(0);
        } else {
            scheduleNext(currentSlide);
        }
    }

    /** keeps the slide on screen and stops advancing */
    public void pause() {
        playing = false;
        generation++;
        handler.removeCallbacks(advance);
    }

    /** ends the show and removes the slides from the screen */
    public void stop() {
        pause();
        removeAllViews();
        currentView = null;
        currentSlide = -1;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void showNext() {
        if (!playing || adapter == null) {
            return;
        }
        final int next = playlist.getNextSlide(currentSlide, adapter.getCount());
        if (next < 0) {
            playing = false;
            return;
        }
        showSlide(next);
    }

    private void scheduleNext(int slide) {
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, playlist.getSlideDuration(slide));
    }

    private void showSlide(final int slide) {
        final int requestGeneration = generation;
        adapter.requestBitmap(slide, new GenericBitmapAdapter.BitmapListener() {
            @Override
            public void onBitmapLoaded(int position, Bitmap bitmap) {
                if (requestGeneration != generation || !playing) {
                    return;
                }
                if (bitmap != null) {
                    displaySlide(position, bitmap);
                } else {
                    // a slide that cannot be loaded is skipped
                    currentSlide = position;
                }
                scheduleNext(position);
            }
        });
    }

    private void displaySlide(int slide, Bitmap bitmap) {
        final int previousSlide = currentSlide;
        final View previousView = currentView;

        final ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(bitmap);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentView = view;
        currentSlide = slide;

        if (previousView != null) {
            final Animator out = transitionFactory != null
                    ? transitionFactory.getOutAnimator(previousView, this, previousSlide, slide) : null;
            if (out != null) {
                out.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(previousView);
                    }
                });
                out.start();
            } else {
                removeView(previousView);
            }
        }
        final Animator in = transitionFactory != null
                ? transitionFactory.getInAnimator(view, this, previousSlide, slide) : null;
        if (in != null) {
            in.start();
        }
    }
}
