/*
 * Carries a client sync request: client and slot numbers, lines to book in transfer form, employee
 * number and app version.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import java.util.ArrayList;

public class ClientSyncRequestFacade {
    public Long clientNo;
    public Integer slot;

    public ArrayList<TransactionLineTransferFacade> bookLines;
    public String empNo;
    public String appVersion;
}
