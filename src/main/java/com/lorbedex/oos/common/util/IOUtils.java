package com.lorbedex.oos.common.util;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for streams and other closeable resources.
 */
public final class IOUtils {

	private static final Logger log = LoggerFactory.getLogger(IOUtils.class);

	private IOUtils() {
	}

	/**
	 * Closes the resource if it is not null; an IOException from close is logged and otherwise
	 * ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			log.debug("ignored failure closing " + closeable, e);
		}
	}
}
