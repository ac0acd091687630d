package com.lorbedex.oos.pos.app.payment;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.facades.PosPayInvoiceRequestData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async task to call pay invoice at server side.
 */
public class PayWithInvoiceTask extends PosAsyncTask<PosPayInvoiceRequestData, Void, PosPayInvoiceResponseData> {
	@Inject
	PosEngine posEngine;
    @Inject
	ServerCommunication serverCommunication;

	protected Logger logger = LoggerFactory.getLogger(getClass());
    /** exception caught in the background task */
    private volatile Exception exception = null;

    private PosPayInvoiceRequestData request;

	public PayWithInvoiceTask ( Context context, FragmentManager manager, PosPayInvoiceRequestData request ) {
		super(context, manager );
		this.request = request;
	}

	/**
	 * Any exception is logged, kept in exception and turned into a null response, so onPostExecute
	 * tells success from failure by exception alone.
	 */
	@Override
	protected PosPayInvoiceResponseData runTask() {
		PosPayInvoiceResponseData response = null;
		try {
			logger.info("request online invoice amount={} bill={}", request.totalGrossAmount, request.txId);

			// pause local POS engine while online transaction is in progress
			posEngine.pause();
			try {
				response = serverCommunication.payInvoice(this.request );
			} finally {
				// resume local POS engine when transaction finished
				posEngine.resume();
			}

			// A null response from payInvoice fails here on invoiceNumber and lands in the catch,
			// so a success always carries a non-null response.
			logger.info("successful invoice payment amount={} bill={} invoiceNo={}", request.totalGrossAmount, request.txId, response.invoiceNumber);
		}
		catch(Exception e) {
			logger.warn("PayWithInvoiceTask.doExecuteTask", e);
			this.exception = e;
			response = null;
		}

		return response;
	}

    @Override
	protected void onPostExecute(PosPayInvoiceResponseData response) {

		// The progress dialog from onPreExecute is dismissed on both the success and the failure
		// path.
		this.dismissProgressDialog();

		if (exception == null) {
			// exception == null means task has been completed successfully
			fireSuccess( response );
		}
		else {
			// task has "finished" but with an exception
			logger.warn( "PayWithInvoiceTask failure", exception );
			fireFailure( exception );
		}
	}

	@Override
	protected void onPreExecute() {
		this.showProgressDialog( R.string.paywithinvoice_pay );
	}
}
