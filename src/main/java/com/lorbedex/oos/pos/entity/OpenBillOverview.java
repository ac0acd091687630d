/*
 * Summary of one open bill for listing: its id, gross total, item count, last change, kitchen
 * print time and cashier; totalGross starts as null.
 */
package com.lorbedex.oos.pos.entity;

import java.util.Date;

import org.joda.money.BigMoney;

public class OpenBillOverview {
    private static final long   serialVersionUID    = 2160163398238519439L;

    public BigMoney             totalGross          = null;
    public long                 totalQuantity;
    public long                 id;
    public Date                 lastModified;
    public Date                 kitchenPrintedTimestamp;
    public String               cashierEmpNo;

}
