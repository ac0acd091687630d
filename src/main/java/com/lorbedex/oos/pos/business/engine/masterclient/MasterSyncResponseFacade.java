/*
 * Reply to a sync request: booked lines and header in transfer form, bill slots, open bills, a
 * kitchen print time and course call times keyed by Integer, the app version, and fields for an
 * exception and error text.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.BillSlot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MasterSyncResponseFacade {
    public ArrayList<TransactionLineTransferFacade> bookedLines;
    public List<BillSlot> billSlots;
    public List<PosEngine.SlotNumberWithBillOverview> openBills;
    public Date kitchenPrintTimestamp;
    public Map<Integer, Date> courseCalledTimestamps;
    public TransactionHeaderTransferFacade bookedHeader;
    public String appVersion;
    public Exception ex;
    public String error;
}
