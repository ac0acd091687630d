package com.lorbedex.oos.pos.app.payment;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send an Online payment with online account (barcode) to the portal and wait until the server returns the payment result
 */
public class PayWithOnlineAccountTask extends PosAsyncTask<PosPayOnlineRequestData, Void, PosPayOnlineResponseData> {

	@Inject
	ServerCommunication serverCommunication;
	@Inject
	PosEngine posEngine;

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private PosPayOnlineRequestData request;

	/**
	 * Written on the background thread in runTask and read on the UI thread in onPostExecute. A
	 * non-null value selects the failure path.
	 */
	private volatile Exception exception = null;

	/**
	 *
	 * @param context The context of the android activity, from which the task is
	 *                called.
	 */
	public PayWithOnlineAccountTask(Context context, FragmentManager fragmentManager, PosPayOnlineRequestData request) {
		super(context, fragmentManager);
		this.request = request;
	}

	/**
	 * Runs on the background thread. Any exception is stored and null is returned, including the
	 * one thrown when a null response fails the success log. So fireSuccess only ever receives a
	 * non-null response.
	 */
	@Override
	public PosPayOnlineResponseData runTask() {
		try {
			logger.info("request online payment account='{}' amount={} bill={}", request.scanCode, request.grossAmount, request.billId);
			
			posEngine.pause();
			PosPayOnlineResponseData response;
			try {
				response = serverCommunication.payOnline(request);
			} finally {
				posEngine.resume();
			}
	
			logger.info("successful online payment in portal account='{}' amount={} bill={} result={} old={} new={}", request.scanCode, request.grossAmount, request.billId, response.status, response.oldBalance, response.newBalance);
			return response;
			
		} catch (Exception e) {
			logger.warn("PayWithOnlineAccountTask.doExecuteTask", e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(PosPayOnlineResponseData result) {
		// The progress dialog is dismissed before either callback fires.
		dismissProgressDialog();
		if (exception == null) {
			fireSuccess(result);

		} else {
			logger.warn("PayWithOnlineAccountTask failure", exception);
			fireFailure(exception);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.onlinepayment_progress);
	}
}
