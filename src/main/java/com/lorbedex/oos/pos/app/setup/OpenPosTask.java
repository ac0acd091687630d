/*
 * Base class for background tasks that open the POS. runTask calls the subclass's openPos on the
 * worker thread and keeps any exception in failure instead of letting it escape. onPostExecute
 * then either calls fireSuccess, or logs the failure and calls fireFailure.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;

import javax.inject.Inject;

/**
 * Opens the POS in the background and reports success or failure.
 */
public abstract class OpenPosTask extends PosAsyncTask<Void, String, Void> {
    @Inject
    PosManager posManager;

    /**
     * Volatile because runTask writes it on the worker thread and onPostExecute reads it
     * afterwards. Null means openPos returned normally.
     */
    private volatile Exception failure = null;

    OpenPosTask(Context context, FragmentManager fragMan) {
        super(context, fragMan);
    }

    @Override
    protected Void runTask() {
        try {
            openPos();
        } catch (Exception e) {
            failure = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (failure == null) {
            fireSuccess(result);
        } else {
            log.warn("open pos failure", failure);

            fireFailure(failure);
        }
    }

    protected abstract void openPos() throws PosOpeningException;
}
