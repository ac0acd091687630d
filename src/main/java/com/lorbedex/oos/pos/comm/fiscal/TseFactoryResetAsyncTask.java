/*
 * Performs a TSE factory reset in the background behind a progress dialog, and passes
 * onPostExecute null or the TseException message.
 */
package com.lorbedex.oos.pos.comm.fiscal;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import javax.inject.Inject;

public class TseFactoryResetAsyncTask extends PosAsyncTask<Void, Void, String> {

	@Inject
	TseService tseService;
	
	public TseFactoryResetAsyncTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected String runTask() {
		// Only TseException is caught here, so any other exception from factoryReset leaves
		// runTask unhandled by this class.
		try {
			tseService.factoryReset();
			return null;
		} catch (TseException e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		super.onPostExecute(errorMessage);
		// The dialog is dismissed after the base class has handled the result.
		dismissProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.tse_inprogress);
	}
}
