package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.pos.entity.PaymentType;

import java.util.Map;

import org.joda.money.BigMoney;

/**
 * Posbackend supplied value for position initiated POS closing capture.
 */
public class ClosePosData {
    /**
     * Closing balance (expected sum of opening balance and all shift transactions).
     */
    public final BigMoney closingBalance;
    /**
     * Optional detail for cash denominations.
     */
    public final Map<BigMoney, Integer> denomCash;
    /**
     * Optional detail for card payments.
     */
    public final Map<PaymentType, BigMoney> denomCards;

    public ClosePosData(BigMoney closingBalance) {
        this(closingBalance, null, null);
    }

    public ClosePosData(BigMoney closingBalance, Map<BigMoney,Integer> bills, Map<PaymentType, BigMoney> cards) {
        this.closingBalance = closingBalance;
        this.denomCash = bills;
        this.denomCards = cards;
    }
}
