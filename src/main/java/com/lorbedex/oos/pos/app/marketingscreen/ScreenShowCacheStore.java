/*
 * Stores slide images as files in the app's cache directory and keeps each slide's file name and
 * expiry through the slide DAO. writeSlideCache fills a file through a CacheWriter and only then
 * records the file on the slide. readSlideCache hands the open file to a CacheReader, and
 * clearSlideCache removes both the file and the record.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import android.content.Context;
import android.os.Environment;

import com.lorbedex.oos.common.util.IOUtils;
import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache;
import com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches images for slides as files in the cache directory and keeps their meta data
 * through the slide DAO.
 *
 */
public class ScreenShowCacheStore implements ScreenShowCache {
	private static final Logger logger = LoggerFactory.getLogger(ScreenShowCacheStore.class);
	
	private final Context context;
	private final ScreenShowSlideDao slideDao;
	
	public ScreenShowCacheStore(Context context, ScreenShowSlideDao slideDao) {
		this.context = context;
		this.slideDao = slideDao;
	}
	
	private File getCacheFile(String cacheURI) {
		File baseCacheDir;
		// The external cache is used while storage is mounted; otherwise the internal cache
		// directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			baseCacheDir = context.getExternalCacheDir();
		} else {
			baseCacheDir = context.getCacheDir();
		}
		return new File(baseCacheDir, cacheURI);
	}
	
	@Override
	public void writeSlideCache(ScreenShowSlide slide, int slideTtl, CacheWriter writer) throws IOException {
		// A slide that already has a cacheURI is rewritten in place; otherwise a random UUID names
		// a new file.
		String cacheURI = slide.cacheURI != null ? slide.cacheURI : UUID.randomUUID().toString(); 
		File cachedFile = getCacheFile(cacheURI);
		logger.info("caching slide {}", slide.url);
		FileOutputStream fos = new FileOutputStream(cachedFile);
		try {
			writer.writeTo(fos);
			
			slide.cacheURI = cacheURI;
			// The 1000L keeps the product in long arithmetic; a TTL of 3600 sets expires to now
			// plus 3,600,000 ms.
			slide.expires = System.currentTimeMillis() + slideTtl * 1000L; 
			slideDao.update(slide);
			logger.info("slide {} cached for {}secs at {}", slide.url, slideTtl, cachedFile.getAbsolutePath());
		} catch (IOException e) {
			// A failed write leaves no partial file, and the slide record is not updated because
			// the update comes after the writer.
			cachedFile.delete();
			throw e;
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public void clearSlideCache(ScreenShowSlide slide) {
		String cacheURI = slide.cacheURI;
		if (cacheURI != null) {
			File cachedFile = getCacheFile(cacheURI);
			cachedFile.delete();
		}
		slideDao.deleteScreenShowSlide(slide);
	}
	
	@Override
	public <T> T readSlideCache(ScreenShowSlide slide, CacheReader<T> reader) throws FileNotFoundException {
		String cacheURI = slide.cacheURI;
		if (cacheURI == null) {
			logger.info("cache miss for slide {}", slide.url);
			return null;
		}
		
		File cachedFile = getCacheFile(cacheURI);
		// Throws FileNotFoundException when the file is gone but cacheURI is still set, as after
		// an expiry purge. ScreenShowBitmapAdapter catches it and downloads the slide again,
		// reusing the same cacheURI for the new file.
		FileInputStream fis = new FileInputStream(cachedFile);
		
		logger.info("cache hit for slide {} at {}", slide.url, cachedFile.getAbsolutePath());
		
		try {
			T result = reader.readFrom(fis);
			if (slide.expires < System.currentTimeMillis()) {
				logger.info("slide {} expired, purging cached resource {} but returning one last time", slide.url, cachedFile.getAbsolutePath());
				// keep it simple, just clear it and let reading the stream fail on reading.
				cachedFile.delete();
			}
			
			return result;
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}
}
