/*
 * Runs one charge request off the UI thread through PosAsyncTask. onPreExecute shows a progress
 * dialog, and runTask builds the request from the constructor's account id and amount and calls
 * serverCommunication. onPostExecute closes the dialog and reports to the listeners. runTask
 * catches every exception into a field instead of throwing it, and onPostExecute decides between
 * success and failure from that field rather than from the payload. serverCommunication has to be
 * injected before execute.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountRequestData;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;

import javax.inject.Inject;

import org.joda.money.BigMoney;

/**
 * Task that sends an online account id and an amount to the server to charge the account.
 */
public class ChargeOnlineAccountTask extends PosAsyncTask<Void, Void, ChargeOnlineAccountResponseData> {

    @Inject
    ServerCommunication serverCommunication;

    private String accountId;
    BigMoney amount;

    /**
     * Written on the worker thread and read on the UI thread, hence volatile; null after runTask
     * means the call returned normally.
     */
    private volatile Exception exception = null;

    public ChargeOnlineAccountTask(Context ctx, FragmentManager manager, String accountId, BigMoney amount) {
        super(ctx, manager);
        this.accountId = accountId;
        this.amount = amount;
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog(R.string.onlinepayment_progress);
    }

    @Override
    protected ChargeOnlineAccountResponseData runTask() {
        try {
            ChargeOnlineAccountRequestData cod = new ChargeOnlineAccountRequestData(accountId, amount);
            return serverCommunication.chargeOnlineAccount(cod);
        } catch (Exception e) {
            log.warn("ChargeOnlineAccountTask.doExecuteTask", e);
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChargeOnlineAccountResponseData payload) {
        dismissProgressDialog();
        // A null payload without an exception still counts as success.
        if (exception == null) {
            fireSuccess(payload);

        } else {
            log.warn("ChargeOnlineAccount failure", exception);
            fireFailure(exception);
        }
    }
}
