/*
 * Mutable holder for a POS opening: booking date, cashier employee number, opening balance and
 * shift. Unlike PosLocalOpenData, shiftId is a primitive long and cannot be null.
 */
package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.common.types.LocalDate;

import org.joda.money.BigMoney;

public class PosOpeningData {
    public LocalDate bookingDate;
    public String cashierEmpNo;
    public BigMoney openingBalance;
    public long shiftId;

    public PosOpeningData(LocalDate bookingDate, String cashierEmpNo, BigMoney openingBalance, long shiftId) {
        this.bookingDate = bookingDate;
        this.cashierEmpNo = cashierEmpNo;
        this.openingBalance = openingBalance;
        this.shiftId = shiftId;
    }
}
