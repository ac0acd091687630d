/*
 * Initializes the TSE in the background behind a progress dialog; onPostExecute gets null on
 * success or the TseException message.
 */
package com.lorbedex.oos.pos.comm.fiscal;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import javax.inject.Inject;

public class TseInitializeAsyncTask extends PosAsyncTask<Void, Void, String> {

	@Inject
	TseService tseService;
	
	public TseInitializeAsyncTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected String runTask() {
		// Exceptions other than TseException are not caught here. A TseException whose message is
		// null also yields null, which onPostExecute receives just as it would on success.
		try {
			tseService.initialize();
			return null;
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
