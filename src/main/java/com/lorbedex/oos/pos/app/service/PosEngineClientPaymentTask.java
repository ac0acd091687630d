package com.lorbedex.oos.pos.app.service;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientPaymentRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterPaymentResponseFacade;

/**
 * Has the master book the payment of the client's current bill (/pay). The master's booked bill,
 * footer, signatures and receipts are then taken over by the client engine, which settles the bill
 * when a footer came back.
 */
public class PosEngineClientPaymentTask extends PosEngineClientTask<ClientPaymentRequestFacade, MasterPaymentResponseFacade> {

    private final ConfigManager configManager;

    public PosEngineClientPaymentTask(Context context, FragmentManager fragmentManager, ConfigManager configManager,
            ClientPaymentRequestFacade request) {
        super(context, fragmentManager, "/pay", request, MasterPaymentResponseFacade.class);
        this.configManager = configManager;
    }

    @Override
    protected void onPreExecute() {
        if (request.clientNo == null && configManager.isConfigured()) {
            request.clientNo = configManager.getDeviceConfiguration().pos.posNumber;
        }
    }

    @Override
    protected String getError(MasterPaymentResponseFacade response) {
        return response.error;
    }

    @Override
    protected int getErrorTitle() {
        return R.string.payment_failed;
    }

    @Override
    protected void applyResponse(MasterPaymentResponseFacade response) {
        engine.asPosEngineClient().applyPaymentResponse(request, response);
    }
}
