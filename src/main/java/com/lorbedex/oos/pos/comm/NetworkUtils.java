/*
 * Checks through Android's ConnectivityManager, reached via the PosApplication singleton, whether
 * a connected network exists. ensureNetworkAvailable turns "not connected" into a
 * CommunicationException with reason DEVICE_OFFLINE.
 */
package com.lorbedex.oos.pos.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.pos.app.base.PosApplication;

public abstract class NetworkUtils {
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) PosApplication.getInstance().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that case counts
		// as offline.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static void ensureNetworkAvailable() {
		if (!isNetworkConnected())
			throw new CommunicationException(CommunicationException.Reason.DEVICE_OFFLINE);
	}
}
