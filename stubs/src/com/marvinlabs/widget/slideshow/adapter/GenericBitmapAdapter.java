/*
 * Stand-in for com.marvinlabs.widget.slideshow.adapter.GenericBitmapAdapter of the MarvinLabs
 * android-slideshow-widget, which no Maven registry serves. Written for this app from its callers
 * (ScreenShowBitmapAdapter, ScreenShowPlaylist, ScreenShowFragment); it holds only what they use.
 */
package com.marvinlabs.widget.slideshow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Supplies the slides of a SlideShowView as bitmaps: one item per slide, its bitmap loaded by the
 * subclass on a background thread (asyncLoadBitmap) and handed to the view on the main thread.
 * Loaded bitmaps are kept until clearCache().
 */
public abstract class GenericBitmapAdapter<T> {

    /** receives a loaded slide bitmap on the main thread; the bitmap is null when loading failed */
    public interface BitmapListener {
        void onBitmapLoaded(int position, Bitmap bitmap);
    }

    private final Context context;
    private final List<T> items;
    private final Map<Integer, Bitmap> loadedBitmaps = new HashMap<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GenericBitmapAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return items.size();
    }

    /** the slide at the position, null outside the list */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** loads the bitmap of one slide; runs on a background thread */
    protected abstract Bitmap asyncLoadBitmap(T item, int position);

    /**
     * Delivers the bitmap of the slide to the listener, from the kept bitmaps or after loading it
     * in the background.
     */
    public void requestBitmap(final int position, final BitmapListener listener) {
        final Bitmap known;
        synchronized (loadedBitmaps) {
            known = loadedBitmaps.get(position);
        }
        if (known != null && !known.isRecycled()) {
            listener.onBitmapLoaded(position, known);
            return;
        }
        final T item = getItem(position);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = item != null ? asyncLoadBitmap(item, position) : null;
                if (bitmap != null) {
                    synchronized (loadedBitmaps) {
                        loadedBitmaps.put(position, bitmap);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(position, bitmap);
                    }
                });
            }
        });
    }

    /** forgets the loaded bitmaps; the next request loads them again */
    public void clearCache() {
        synchronized (loadedBitmaps) {
            loadedBitmaps.clear();
        }
    }
}
