/*
 * Plain data holder for a bill move: bill id, new cashier, current slot, new slot number and
 * employee.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

public class ClientMoveRequestFacade {
    public long billId;
    public String newCashierEmpNo;
    public Integer slotId;
    public String empNo;
    public Integer newSlotNumber;
}
