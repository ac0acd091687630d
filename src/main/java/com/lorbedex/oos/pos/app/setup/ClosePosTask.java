/*
 * Closes the POS in runTask and reports the outcome from onPostExecute through fireSuccess or
 * fireFailure. runTask uses closePosWithData when close data was supplied and closePos otherwise.
 * A caught PosClosingException is parked in a volatile field so that onPostExecute can read it.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;

import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.ClosePosData;
import com.lorbedex.oos.pos.entity.config.ClosePosResponseData;

import javax.inject.Inject;

public class ClosePosTask extends PosAsyncTask<Void, Void, ClosePosResponseData> {

	@Inject
	volatile PosManager posManager;
	private volatile PosClosingException closingException;
	private volatile ClosePosData closePosData;

	public ClosePosTask(Context context) {
		this(context, null);
	}
	
	public ClosePosTask(Context context, ClosePosData closePosData) {
		super(context);
		this.closePosData = closePosData;
	}
	
	@Override
	protected ClosePosResponseData runTask() {
		try {
			if (closePosData != null) {
				return posManager.closePosWithData(closePosData);
			} else {
				return posManager.closePos();
			}
		} catch (PosClosingException e) {
			// Failure is signalled only through closingException. A null returned by posManager
			// itself still counts as success and goes to fireSuccess.
			closingException = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ClosePosResponseData result) {
		if (closingException == null) {
			fireSuccess(result);
		} else {
			log.warn("close pos failure", closingException);
			fireFailure(closingException);
		}
	}
	
}
