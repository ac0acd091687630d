/*
 * Opens the point of sale as a client for a given cashier, on top of OpenPosTask's task flow. A
 * progress dialog is shown before work starts. openPos calls PosManager.openClient and captures an
 * opening failure in a field, and onPostExecute reports that failure or falls through to the
 * superclass's completion. posManager comes from member injection and must be set before the task
 * runs.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.Cashier;

import javax.inject.Inject;

public class PosEngineClientOpenTask extends OpenPosTask {

    @Inject
    PosManager posManager;

    /**
     * Cashier passed to openClient, fixed at construction.
     */
    private Cashier cashier;
    /**
     * Failure caught in openPos, read back in onPostExecute.
     */
    private Exception openError;

    public PosEngineClientOpenTask(Cashier cashier, Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
        this.cashier = cashier;
    }

    @Override
    protected void openPos() {
        try {
            posManager.openClient(cashier);
        } catch (PosOpeningException ex) {
            log.error("client open failed", ex);
            // A PosOpeningException is logged and kept in openError instead of being thrown; any
            // other exception propagates. onPostExecute hands it to the listener.
            openError = ex;
        }
    }

    /**
     * The dialog is dismissed on both paths. A stored failure is passed to fireFailure and skips
     * the superclass's completion; without one, the superclass's onPostExecute runs.
     */
    @Override
    protected void onPostExecute(Void result) {
        dismissProgressDialog();
        if (openError != null) {
            fireFailure(openError);
        } else {
            super.onPostExecute(result);
        }
    }

    /**
     * The superclass's setup runs first, then the progress dialog is shown with the
     * master-data-update text.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.master_data_update_in_progress);
    }
}
