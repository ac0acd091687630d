package com.lorbedex.oos.pos.app.service;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.business.engine.masterclient.ClientCallCourseRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;

/**
 * Has the master call a course of the client's bill (/callcourse), which prints the course call at
 * the master's kitchen printers, and takes over the master's slots, open bills and the bill with
 * its course call times; the engine then shows the request's slot again.
 */
public class PosEngineClientCallCourseTask extends PosEngineClientTask<ClientCallCourseRequestFacade, MasterSyncResponseFacade> {

    public PosEngineClientCallCourseTask(Context context, FragmentManager fragmentManager, ClientCallCourseRequestFacade request) {
        super(context, fragmentManager, "/callcourse", request, MasterSyncResponseFacade.class);
    }

    @Override
    protected String getError(MasterSyncResponseFacade response) {
        return response.error;
    }

    @Override
    protected void applyResponse(MasterSyncResponseFacade response) {
        engine.asPosEngineClient().applySyncResponse(request.slotId, response);
    }
}
