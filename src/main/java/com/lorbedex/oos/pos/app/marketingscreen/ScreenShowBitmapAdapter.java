/*
 * Loads slide show images, trying an optional in-memory map first, then the disk cache, then an
 * HTTP download. A download is decoded in two passes, so that the sample size from
 * calculateSampleSize keeps the bitmap near the view size and within a quarter of the app's memory
 * class. Each successful download is written back to the disk cache, and the server's validators
 * are recorded on the slide. asyncLoadBitmap, the overridden loader, ties these steps together.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.TrafficStats;

import com.lorbedex.oos.common.util.IOUtils;
import com.lorbedex.oos.pos.comm.NetworkUtils;
import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.entity.config.ScreenShow;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache.CacheReader;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache.CacheWriter;
import com.marvinlabs.widget.slideshow.adapter.GenericBitmapAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtilsHC4;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenShowBitmapAdapter extends GenericBitmapAdapter<ScreenShowSlide> {
	/**
	 * Carries the decode options along with the bitmap, so the cache write can use outMimeType to
	 * pick the compression format.
	 */
	private class BitmapWithOptions {
		final Bitmap bitmap;
		final Options options;
		final ScreenShowSlide slide;
		
		BitmapWithOptions(Bitmap bitmap, Options options, ScreenShowSlide slide) {
			this.bitmap = bitmap;
			this.options = options;
			this.slide = slide;
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ScreenShowBitmapAdapter.class);
	
	private final int width;
	private final int height;
	private final ScreenShowCache cache;
	private final int maxCacheBytes;
	private final int slideTtl;
	
	/**
	 * Keyed by slide position and holding copies of loaded bitmaps; it stays null unless
	 * cacheBitmaps was true, and a null map skips the memory step.
	 */
	private HashMap<Integer, Bitmap> bitmapCache;
	
	public ScreenShowBitmapAdapter(Context context, ScreenShow show, int width, int height, ScreenShowCache cache, boolean cacheBitmaps) {
		super(context, show.slides);
		this.width = width;
		this.height = height;
		ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// A quarter of the per-app memory class, in bytes; a 64 MB class gives 64 * 1024 * 1024 /
		// 4 = 16,777,216.
		this.maxCacheBytes = activityManager.getMemoryClass() * 1024 * 1024 / 4;
		this.cache = cache;
		this.slideTtl = show.slideTTL;
		
		if (cacheBitmaps) {
			this.bitmapCache = new HashMap<>();
		}
	}
	
	/**
	 * Compresses at quality 100 into the store's stream. A failed compression or write is only
	 * logged, so the bitmap is still shown, but the slide is downloaded again on its next load.
	 */
	private void cacheBitmap(final Bitmap bitmap, final Options options, final ScreenShowSlide slide) {
		try {
			cache.writeSlideCache(slide, slideTtl, new CacheWriter() {
				
				@Override
				public void writeTo(OutputStream os) throws IOException {
					if (!bitmap.compress(toCompressFormat(options.outMimeType), 100, os)) {
						throw new IOException("failed to compress bitmap into cache's stream");
					}
				}
			});
		} catch (IOException e) {
			logger.warn("could not write slide {} to cache: {}", slide.url, e);
		}
	}
	
	/**
	 * Calculate an inSampleSize for use in a {@link android.graphics.BitmapFactory.Options} object when decoding
	 * bitmaps using the decode* methods from {@link android.graphics.BitmapFactory}. This implementation calculates
	 * the closest inSampleSize that is a power of 2 and will result in the final decoded bitmap having a byte count
	 * that will fit in the provided cache size.
	 *
	 * Will adjust inSampleSize so that neither the width nor the height end up being lower than the targeted size.
	 *
	 * @param options An options object with out* params already populated (run through a decode* method with
	 * inJustDecodeBounds==true
	 * @return The value to be used for inSampleSize
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight, int cacheByteSize) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		// Reduce the slide size so that the size does not go lower than the sizes of this view.
		if (height > targetHeight || width > targetWidth) {
			// Example: a 4000x3000 image for a 1280x800 view gives halves of 2000 and 1500; size 1
			// passes both tests and doubles to 2, then 1500 / 2 = 750 is not above 800, so the
			// loop stops at 2.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			
			// Calculate the largest inSampleSize value that is a power of 2 and keeps width and height larger
			// than the target width and height.
			while ((halfHeight / inSampleSize) > targetHeight && (halfWidth / inSampleSize) > targetWidth) {
				inSampleSize *= 2;
			}
		}
		
		// This offers some additional logic in case the slide to decode is extra long. It will
		// scale down by sampleSize until the Bitmap fits in the cache size given.
		while ((width / inSampleSize * height / inSampleSize * /* bytes per pixel */4) > cacheByteSize) {
			inSampleSize *= 2;
		}
		
		return inSampleSize;
	}
	
	/**
	 * Any MIME type other than the two JPEG forms, including null, is written as PNG.
	 */
	private static CompressFormat toCompressFormat(String mimeType) {
		if ("image/jpeg".equals(mimeType) || "image/pjpeg".equals(mimeType)) {
			return CompressFormat.JPEG;
		}
		return CompressFormat.PNG;
	}
	
	/**
	 * Caps the connect wait and the connection-pool wait at 15 seconds; a new client is built for
	 * each download and closed when that download ends.
	 */
	private CloseableHttpClient createHttpClient() {
		HttpClientBuilder builder = HttpClients.custom();
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(15000)
				.setConnectionRequestTimeout(15000)
				.build();
		builder.setDefaultRequestConfig(requestConfig);
		return builder.build();
	}
	
	private BitmapWithOptions downloadBitmap(ScreenShowSlide slide) {
		// Only logs; the request is still attempted, and a connection failure ends in the
		// IOException branch, which returns null.
		if (!NetworkUtils.isNetworkConnected()) {
			logger.warn("no network connection, will skip download of {}", slide.url);
		}
		
		final int TRAFFIC_STATS_TAG = 0x73530004;
		// Tags socket traffic from this thread so TrafficStats counts it under this tag.
		TrafficStats.setThreadStatsTag(TRAFFIC_STATS_TAG);

		logger.info("loading bitmap from {}", slide.url);
		
		CloseableHttpClient httpClient = createHttpClient();
		try {
			HttpGetHC4 request = new HttpGetHC4(slide.url);

			CloseableHttpResponse response = httpClient.execute(request);
			try {
				InputStream is = getResponseStream(response);
				try {
					final Options options = new BitmapFactory.Options();
					// The first pass reads only the dimensions, which calculateSampleSize needs
					// before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);
					options.inSampleSize = calculateSampleSize(options, width, height, maxCacheBytes);
					options.inJustDecodeBounds = false;
					
					IOUtils.closeQuietly(is);
					
					// The bounds pass used up the stream, so the body is read again, either from a
					// repeatable entity or through a second GET whose status is checked again.
					if (response.getEntity().isRepeatable()) {
						is = response.getEntity().getContent();
					} else {
						IOUtils.closeQuietly(response);
						response = httpClient.execute(request);
						is = getResponseStream(response);
					}
					
					Bitmap src = BitmapFactory.decodeStream(is, null, options);
					if (src != null) {
						// Validators are stored on the slide only after a successful decode;
						// cacheBitmap then saves them with the slide through the store.
						Header cacheHeader = response.getFirstHeader("Last-Modified");
						if (cacheHeader != null) {
							slide.lastModified = cacheHeader.getValue();
						}
						cacheHeader = response.getFirstHeader("ETag");
						if (cacheHeader != null) {
							slide.etag = cacheHeader.getValue();
						}
					}
					
					// A null src means the body could not be decoded as an image.
					return src != null ? new BitmapWithOptions(src, options, slide) : null;
				} finally {
					IOUtils.closeQuietly(is);
				}
			} finally {
				IOUtils.closeQuietly(response);
			}
		} catch (IOException e) {
			logger.warn("could not retrieve image from server", e);
			return null;
		} finally {
			IOUtils.closeQuietly(httpClient);
		}
	}

	private Bitmap readCachedBitmap(ScreenShowSlide slide) {
		try {
			return cache.readSlideCache(slide, new CacheReader<Bitmap>() {

				@Override
				public Bitmap readFrom(InputStream is) {
					return BitmapFactory.decodeStream(is);
				}
			});
		} catch (IOException e) {
			logger.warn("could not retrieve slide {} from cache: {}", slide.url, e);
			// TODO: delete file for IOException?
			return null;
		}
	}
	
	/**
	 * SneakyThrows lets the checked IOException escape without a throws clause, and
	 * downloadBitmap's catch still receives it. A 404 that has a body gives the message "HTTP 404:
	 * " followed by the body text.
	 */
	@SneakyThrows
	private InputStream getResponseStream(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			String errorMessage = "HTTP " + statusCode;
			if (response.getEntity() != null) {
				try {
					errorMessage += ": " + EntityUtilsHC4.toString(response.getEntity());
				} catch (IOException ioe) {
					logger.warn("failed to extract error message from server", ioe);
				}
			}
			throw new IOException(errorMessage);
		}
		
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new IOException("server returned empty response body");
		}
		
		return entity.getContent();
	}
	
	@Override
	protected Bitmap asyncLoadBitmap(ScreenShowSlide slide, int position) {
		Bitmap bitmap = null;
		// Lookup order is memory map, then disk cache, then network; a recycled bitmap in the map
		// falls through to the later steps and is replaced by the put below.
		if (this.bitmapCache != null) {
			bitmap = this.bitmapCache.get(position);
		}
		
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				logger.info("asyncLoadBitmap(" + position + ") returning directly from memory");	
				// Returns a copy, so the caller can recycle what it gets without recycling the
				// map's entry.
				Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
				return copy;
			} else {
				logger.info("asyncLoadBitmap(" + position + ") is recycled " + bitmap.isRecycled());
			}
		} else {
			logger.info("asyncLoadBitmap(" + position + ") is not cached!?");
		}

		// A null result here covers a slide that was never cached, a read failure and an
		// undecodable file.
		bitmap = readCachedBitmap(slide);
		
		if (bitmap == null) {
			BitmapWithOptions bitmapWithOptions = downloadBitmap(slide);
			if (bitmapWithOptions != null) {
				cacheBitmap(bitmapWithOptions.bitmap, bitmapWithOptions.options, bitmapWithOptions.slide);
				bitmap = bitmapWithOptions.bitmap;
			}
		}
		
		if (this.bitmapCache != null && bitmap != null) {
			// Stores another copy, keeping the map's bitmap separate from the one returned.
			this.bitmapCache.put(position, bitmap.copy(bitmap.getConfig(), true));
			logger.info("asyncLoadBitmap(" + position + ") now cached");
		}

		return bitmap;
	}
}
