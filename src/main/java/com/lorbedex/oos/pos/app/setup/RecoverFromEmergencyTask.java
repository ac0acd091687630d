/*
 * Runs posManager.recoverFromEmergency in runTask and stores any Exception in recoverException
 * instead of throwing. onPostExecute then calls fireSuccess with a null result, or logs the error
 * and calls fireFailure with that exception.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;

import javax.inject.Inject;

public class RecoverFromEmergencyTask extends PosAsyncTask<Void, Void, Void>{

	@Inject
	PosManager posManager;

	/**
	 * Written in runTask and read in onPostExecute; null means recovery returned normally.
	 */
	private volatile Exception recoverException = null;

	RecoverFromEmergencyTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected Void runTask() {
		try {
			posManager.recoverFromEmergency();
		} catch (Exception e) {
			recoverException = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (recoverException == null) {
			fireSuccess(result);
		} else {
			log.warn("Failure to recover from emergency", recoverException);
			fireFailure(recoverException);
		}
	}

}
