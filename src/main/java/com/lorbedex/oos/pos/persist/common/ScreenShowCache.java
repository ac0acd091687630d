package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Interface ScreenShowCache.
 */
public interface ScreenShowCache {

    /**
     * Write slide cache.
     * 
     * @param slide
     *            the slide
     * @param size
     *            the size
     * @param dataCallback
     *            the data callback
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void writeSlideCache(ScreenShowSlide slide, int size, CacheWriter dataCallback) throws IOException;

    /**
     * Clear slide cache.
     * 
     * @param slide
     *            the slide
     */
    void clearSlideCache(ScreenShowSlide slide);

    /**
     * Read slide cache.
     * 
     * @param slide
     *            the slide
     * @param dataCallback
     *            the data callback
     * @return the t
     * @throws FileNotFoundException
     *             the file not found exception
     */
    <T> T readSlideCache(ScreenShowSlide slide, CacheReader<T> dataCallback) throws FileNotFoundException;

    /**
     * The CacheReader.
     * 
     * @param <T>
     *            the generic type
     */
    interface CacheReader<T> {

        /**
         * Read from the cache.
         * 
         * @param inStream
         *            the in stream
         * @return the t
         */
        T readFrom(InputStream inStream);
    }

    /**
     * The CacheWriter.
     */
    interface CacheWriter {

        /**
         * Write to the cache.
         * 
         * @param outStream
         *            the out stream
         * @throws IOException
         *             Signals that an I/O exception has occurred.
         */
        void writeTo(OutputStream outStream) throws IOException;
    }
}
