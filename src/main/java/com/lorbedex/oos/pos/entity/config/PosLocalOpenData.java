package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.common.types.LocalDate;

import org.joda.money.BigMoney;

/**
 * Basic open data to be entered locally.
 */
public class PosLocalOpenData {
    public LocalDate bookingDate;
    public String cashierEmpNo;
    public BigMoney openingBalance;
    /**
     * null => assign by booking date or new if none
     */
    public Long shiftId;

    public PosLocalOpenData(LocalDate bookingDate, String cashierEmpNo, BigMoney openingBalance) {
        this(bookingDate, cashierEmpNo, openingBalance, null);
    }

    public PosLocalOpenData(LocalDate bookingDate, String cashierEmpNo
            , BigMoney openingBalance, Long shiftId) {
        this.bookingDate = bookingDate;
        this.cashierEmpNo = cashierEmpNo;
        this.openingBalance = openingBalance;
        this.shiftId = shiftId;
    }
}
