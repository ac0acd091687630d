package com.lorbedex.oos.pos.app.service;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.business.engine.masterclient.ClientSplitRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;

/**
 * Has the master split the client's bill into another slot (/split) and takes over the master's
 * slots, open bills and the bill of the preloaded slot, to which the engine then switches.
 */
public class PosEngineClientSplitTask extends PosEngineClientTask<ClientSplitRequestFacade, MasterSyncResponseFacade> {

    public PosEngineClientSplitTask(Context context, FragmentManager fragmentManager, ClientSplitRequestFacade request) {
        super(context, fragmentManager, "/split", request, MasterSyncResponseFacade.class);
    }

    @Override
    protected String getError(MasterSyncResponseFacade response) {
        return response.error;
    }

    @Override
    protected void applyResponse(MasterSyncResponseFacade response) {
        engine.asPosEngineClient().applySyncResponse(request.preloadSlot, response);
    }
}
