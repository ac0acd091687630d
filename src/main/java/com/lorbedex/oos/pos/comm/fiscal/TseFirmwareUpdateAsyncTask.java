/*
 * Asks the TSE service in the background whether a firmware update exists, and reports the outcome
 * as text to onPostExecute behind a progress dialog.
 */
package com.lorbedex.oos.pos.comm.fiscal;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import javax.inject.Inject;

public class TseFirmwareUpdateAsyncTask extends PosAsyncTask<Void, Void, String> {

	@Inject
	TseService tseService;
	
	public TseFirmwareUpdateAsyncTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected String runTask() {
		try {
			// Both outcomes of checkTse produce text: true gives "Update", and false gives a
			// German notice that no update is available for this TSE. The parameter named
			// errorMessage therefore carries text even when the check succeeds.
			return tseService.checkTse() ? "Update" : "Kein Update verfügbar für diese TSE";
		} catch (TseException e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		super.onPostExecute(errorMessage);
		dismissProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.tse_inprogress);
	}
}
