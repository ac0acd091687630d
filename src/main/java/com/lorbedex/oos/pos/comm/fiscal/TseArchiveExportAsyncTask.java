package com.lorbedex.oos.pos.comm.fiscal;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;

import javax.inject.Inject;

public class TseArchiveExportAsyncTask extends PosAsyncTask<Void, Void, String> {

	@Inject
	TseService tseService;
	
	public TseArchiveExportAsyncTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected String runTask() {
		// A TseException gives only its message. Any other exception is logged with its stack
		// trace and returned as toString(), which keeps the exception's class name in the text.
		try {
			Long archiveId = tseService.archiveExport();
			log.info("archive id#" + archiveId);
			return null;
		} catch (TseException e) {
			return e.getMessage();
		} catch (Exception e) {
			log.error("execute tse archive", e);
			return e.toString();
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
