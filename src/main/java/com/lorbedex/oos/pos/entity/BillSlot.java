/*
 * Holds one bill slot: an optional bill id plus the employee number of the cashier owning it; a
 * slot counts as assigned exactly when the bill id is non-null.
 */
package com.lorbedex.oos.pos.entity;

import java.util.ArrayList;
import java.util.List;

public class BillSlot {
    
    private Long billId;
    private String cashierEmpNo;

    /**
     * Builds numberOfSplits slots that share one cashier and gives slot i the i-th entry of
     * assignedBills when there is one. For 3 splits and bills [5, 8] the slots hold 5, 8 and
     * nothing. Extra bills are ignored, and zero or negative splits give an empty list.
     */
    public static List<BillSlot> newListSingleCashier(int numberOfSplits,String cashieryNo, List<Long> assignedBills) {
        List<BillSlot> slots = new ArrayList<>();
        for (int i = 0; i < numberOfSplits; ++i) {
            BillSlot slot = new BillSlot();
            if (cashieryNo != null) {
                slot.setCashierEmpNo(cashieryNo);
            }
            if (assignedBills != null && assignedBills.size() > i) {
                slot.assign(assignedBills.get(i));
            }
            slots.add(slot);
        }
        return slots;
    }
    
    @Override
    public String toString() {
        return "BillSlot{" +
                "billId=" + billId +
                ", cashierEmpNo='" + cashierEmpNo + '\'' +
                '}';
    }

    public void assign(Long newBillId) {
        this.billId = newBillId;
    }
    
    public void clear() {
        this.billId = null;
    }

    public Long getBillId() {
        return billId;
    }
    public String getCashierEmpNo() {
        return cashierEmpNo;
    }

    public boolean isAssigned() {
        return this.billId != null;
    }

    public void setCashierEmpNo(String cashierEmpNo) {
        this.cashierEmpNo = cashierEmpNo;
    }
}
