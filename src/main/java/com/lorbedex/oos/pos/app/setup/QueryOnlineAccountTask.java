/*
 * Looks up an online account by accountId through serverCommunication while a progress dialog is
 * shown. The response goes to fireSuccess, or the caught exception goes to fireFailure. runTask
 * catches every Exception, logs it, stores it in queryException and returns null. onPostExecute
 * chooses the outcome from that field, not from the result.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.facades.QueryOnlineAccountResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;

import javax.inject.Inject;

public class QueryOnlineAccountTask extends PosAsyncTask<Void, Void, QueryOnlineAccountResponseData> {

	@Inject
	ServerCommunication serverCommunication;

	private volatile Exception queryException = null;

	private String accountId;

	QueryOnlineAccountTask(Context context, FragmentManager fragmentManager, String accountId) {
		super(context, fragmentManager);

		this.accountId = accountId;
	}

	@Override
	protected QueryOnlineAccountResponseData runTask() {
		try {
			QueryOnlineAccountResponseData oae = serverCommunication.queryOnlineAccount(accountId);

			return oae;
		} catch (Exception e) {
			log.warn("QueryOnlineAccountResponseData.doExecuteTask", e);
			queryException = e;

			return null;
		}
	}

	@Override
	protected void onPostExecute(QueryOnlineAccountResponseData result) {
		dismissProgressDialog();

		// A null response with no stored exception still counts as success, so listeners may
		// receive null.
		if (queryException == null) {
			fireSuccess(result);
		} else {
			log.warn("QueryOnlineAccount failure", queryException);
			fireFailure(queryException);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.onlinepayment_progress);
	}
}
