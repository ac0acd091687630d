/*
 * Reads the TSE information in the background and sends it to the server when it has a serial,
 * behind a progress dialog. runTask returns null when it either sent or skipped the send, and
 * otherwise an error text. onPostExecute shows any non-null text as a long toast.
 */
package com.lorbedex.oos.pos.comm.fiscal;

import android.app.FragmentManager;
import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.entity.TseInformation;

import javax.inject.Inject;

public class TseSendInfoToPortalAsyncTask extends PosAsyncTask<Void, Void, String> {

	@Inject
	TseService tseService;
	@Inject
	ServerCommunication serverCommunication;
	
	public TseSendInfoToPortalAsyncTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected String runTask() {
		try {
			// The inner catch handles a TransactionDataException thrown in this block and prefixes
			// "Failed: ", so a message "timeout" becomes "Failed: timeout". A TseException reaches
			// the outer catch instead and returns its bare message.
			try {
				TseInformation tseInfo = tseService.getInformation();
				if (tseInfo.serial != null) {
					serverCommunication.storeTseInformation(tseInfo);
					log.info("tseInfo sent");
				} else {
					log.warn("tse no serial - unable to update portal");
				}
				return null;
			} catch (TransactionDataException e) {
				log.error("tseInfo send failed", e);
				return "Failed: "+ e.getMessage();
			}
		} catch (TseException e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		super.onPostExecute(errorMessage);
		dismissProgressDialog();
		if (errorMessage != null)
			DialogHelper.makeToast(context, errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.tse_inprogress);
	}
}
