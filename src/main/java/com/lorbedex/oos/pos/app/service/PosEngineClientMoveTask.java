package com.lorbedex.oos.pos.app.service;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.business.engine.masterclient.ClientMoveRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;

/**
 * Has the master move the client's bill to another slot and cashier (/move) and takes over the
 * master's slots and open bills. The caller's listener moves the engine to the slot it wants
 * afterwards.
 */
public class PosEngineClientMoveTask extends PosEngineClientTask<ClientMoveRequestFacade, MasterSyncResponseFacade> {

    public PosEngineClientMoveTask(Context context, FragmentManager fragmentManager, ClientMoveRequestFacade request) {
        super(context, fragmentManager, "/move", request, MasterSyncResponseFacade.class);
    }

    @Override
    protected String getError(MasterSyncResponseFacade response) {
        return response.error;
    }

    @Override
    protected void applyResponse(MasterSyncResponseFacade response) {
        engine.asPosEngineClient().applySyncResponse(null, response);
    }
}
