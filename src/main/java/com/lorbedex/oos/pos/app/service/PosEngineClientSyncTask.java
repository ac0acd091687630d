package com.lorbedex.oos.pos.app.service;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;

/**
 * Sends the client's unsynced lines to the master (/sync) and takes over the master's bill
 * slots, open bills and the bill of the requested slot. Only one sync runs at a time: callers
 * check isRunning() before they start one.
 */
public class PosEngineClientSyncTask extends PosEngineClientTask<ClientSyncRequestFacade, MasterSyncResponseFacade> {

    /** the sync in progress; set in onPreExecute, cleared when it has finished or was stopped */
    private static PosEngineClientSyncTask runningTask;

    private final ConfigManager configManager;

    /** when set, the response does not move the engine to the requested slot */
    private boolean skipWorkerUpdate = false;

    public PosEngineClientSyncTask(Context context, FragmentManager fragmentManager, ConfigManager configManager,
            ClientSyncRequestFacade request) {
        super(context, fragmentManager, "/sync", request, MasterSyncResponseFacade.class);
        this.configManager = configManager;
    }

    public static synchronized boolean isRunning() {
        return runningTask != null;
    }

    public static boolean isSyncRunning() {
        return isRunning();
    }

    public static boolean isSyncPending() {
        return isRunning();
    }

    /** marks no sync as running, so a follow-up request may start from a sync's listener */
    public static synchronized void clearRunning() {
        runningTask = null;
    }

    /** cancels the sync in progress; its response is then not applied */
    public static synchronized void stopSync() {
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
    }

    private static synchronized void finished(PosEngineClientSyncTask task) {
        if (runningTask == task) {
            runningTask = null;
        }
    }

    public void setSkipWorkerUpdate(boolean skipWorkerUpdate) {
        this.skipWorkerUpdate = skipWorkerUpdate;
    }

    @Override
    protected void onPreExecute() {
        synchronized (PosEngineClientSyncTask.class) {
            runningTask = this;
        }
        if (request.clientNo == null && configManager.isConfigured()) {
            request.clientNo = configManager.getDeviceConfiguration().pos.posNumber;
        }
    }

    @Override
    protected String getError(MasterSyncResponseFacade response) {
        return response.error;
    }

    @Override
    protected void applyResponse(MasterSyncResponseFacade response) {
        engine.asPosEngineClient().applySyncResponse(skipWorkerUpdate ? null : request.slot, response);
    }

    @Override
    protected void onPostExecute(MasterSyncResponseFacade response) {
        try {
            super.onPostExecute(response);
        } finally {
            finished(this);
        }
    }

    @Override
    protected void onCancelled() {
        log.info("client sync stopped");
        finished(this);
    }
}
