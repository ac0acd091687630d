/*
 * Callback interface that receives a progress value of type T through onProgress.
 */
package com.lorbedex.oos.common.util;

public interface ProgressListener<T> {

	void onProgress(T value);
}
