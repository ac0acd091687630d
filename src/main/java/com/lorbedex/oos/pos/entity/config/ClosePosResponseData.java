package com.lorbedex.oos.pos.entity.config;

import java.util.Collections;
import java.util.Map;

import org.joda.money.BigMoney;

/**
 * Backend returned data to be shown during position initiated POS closing operation.
 */
public class ClosePosResponseData {
    /**
     * Expected and suggested closing balance (sum of all balance details).
     */
    public final BigMoney closingBalance;
    /**
     * Detailed balances for three standard balance types.
     */
    public final Map<BalanceType, BigMoney> balanceDetails;

    /**
     * POS closing without remote balance logic defaults to empty details.
     */
    public ClosePosResponseData(BigMoney closingBalance) {
        this.closingBalance = closingBalance;
        this.balanceDetails = Collections.emptyMap();
    }

    public ClosePosResponseData(BigMoney closingBalance, Map<BalanceType, BigMoney> balanceDetails) {
        this.closingBalance = closingBalance;
        this.balanceDetails = balanceDetails;
    }
}
