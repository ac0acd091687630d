/*
 * Plain data holder for splitting a bill: the source bill, chosen positions, from, to and preload
 * slots, and integer split amounts.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.business.engine.Bill;

public class ClientSplitRequestFacade {

    public Long fromBillId;
    public Bill.BillPosition[] positions;
    public String empNo;
    public Integer fromSlot;
    public Integer toSlot;
    public Integer preloadSlot;
    public int[] splitAmounts;
}
