/*
 * Collects per-employee totals of sales, tips, card charges and voids for one store, booking date
 * and shift, and renders them as text. getOrCreateWaiter, visible only inside this package,
 * creates each employee's entry on first use with every money field set to the zero passed in.
 * Callers then add to that entry's public fields directly. Entries sit in a map keyed by employee
 * number in the order they were first created, and getWaiters and toString read them back in that
 * order. The derived getters on each entry combine the stored fields on each call rather than
 * keeping totals.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.CalcMap;
import com.lorbedex.oos.pos.business.peripheral.Printable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.money.BigMoney;

public class WaiterReport implements Serializable, Printable {

    /**
     * Totals for one employee, split into cash and noncash sides, with a count and an amount for
     * each of four void kinds. The derived getters recompute on every call, so they reflect later
     * changes to the fields.
     */
    public static class WaiterReportWaiter implements Serializable {

        public String empNo;
        public String name;
        public BigMoney cashSales;
        public BigMoney cashTip;
        public BigMoney cashOtherWareMovement;
        public BigMoney cashCardCharge;

        public BigMoney noncashSales;
        public BigMoney noncashCardManual;
        public BigMoney noncashPayterminal;
        public BigMoney noncashInvoice;
        public BigMoney noncashOnline;
        public BigMoney noncashTip;
        public BigMoney noncashOtherWareMovement;
        public BigMoney noncashCardCharge;

        /**
         * Void counts start at 0 by Java default, so only the BigMoney fields need the explicit
         * zero from getOrCreateWaiter.
         */
        public int voidLineCount;
        public BigMoney voidLineAmount;

        public int voidAmountChangeCount;
        public BigMoney voidAmountChangeAmount;

        public int voidTotalCount;
        public BigMoney voidTotalAmount;

        public int voidPostCount;
        public BigMoney voidPostAmount;

        /**
         * BigMoney plus and minus throw when currencies differ, so every field must share the
         * currency of the zero given to getOrCreateWaiter.
         */
        public BigMoney getTotalCardCharges() {
            return cashCardCharge.plus(noncashCardCharge);
        }

        /**
         * Cash sales with the tip taken out: cashSales 100.00 and cashTip 10.00 give 90.00.
         */
        public BigMoney getCashSalesNet() {
            return cashSales.minus(cashTip);
        }

        /**
         * Net cash plus cash card charges: continuing the example, cashCardCharge 2.00 gives
         * 92.00.
         */
        public BigMoney getCashTotal() {
            return getCashSalesNet().plus(cashCardCharge);
        }

        public BigMoney getNoncashSalesNet() {
            return noncashSales.minus(noncashTip);
        }

        /**
         * Built from the gross sales fields, so tips are not subtracted here.
         */
        public BigMoney getTotalSales() {
            return cashSales.plus(noncashSales);
        }

        /**
         * Sum of the four void amounts; getVoidCount adds the matching four counts.
         */
        public BigMoney getTotalVoids() {
            return voidPostAmount.plus(voidTotalAmount).plus(voidAmountChangeAmount).plus(voidLineAmount);
        }

        public int getVoidCount() {
            return voidPostCount + voidTotalCount +voidAmountChangeCount+voidLineCount;
        }

        /**
         * Initialised at construction, so both maps are never null even though getOrCreateWaiter
         * does not touch them; toString prints cashFlows but not otherAmounts.
         */
        public CalcMap<String> cashFlows = new CalcMap<>();
        public CalcMap<String> otherAmounts = new CalcMap<>();
    }

    public Long storeNumber;
    public Long posNumber;
    public Date timestamp;
    public LocalDate bookingDate;
    public Long shiftId;

    /**
     * Declared as HashMap but holding a LinkedHashMap, so iteration follows the order in which
     * employee numbers were first added.
     */
    HashMap<String, WaiterReportWaiter> waiters = new LinkedHashMap<>();

    /**
     * When an entry for empNo already exists it is returned unchanged, so name and zero only
     * matter on first creation. A later call with a different name keeps the first name.
     */
    WaiterReportWaiter getOrCreateWaiter(String empNo, String name, BigMoney zero) {
        WaiterReportWaiter waiter = waiters.get(empNo);
        if (null == waiter) {
            waiter = new WaiterReportWaiter();
            waiter.empNo = empNo;
            waiter.name = name;

            // All money fields get the same zero instance. BigMoney is immutable, so adding to a
            // field replaces it and the shared zero itself never changes.
            waiter.noncashOnline = zero;
            waiter.noncashInvoice = zero;
            waiter.noncashPayterminal = zero;
            waiter.noncashCardManual = zero;

            waiter.voidAmountChangeAmount = zero;
            waiter.voidLineAmount = zero;
            waiter.voidPostAmount = zero;
            waiter.voidTotalAmount = zero;

            waiter.noncashCardCharge = zero;
            waiter.noncashOtherWareMovement = zero;
            waiter.noncashTip = zero;
            waiter.noncashSales = zero;

            waiter.cashCardCharge = zero;
            waiter.cashOtherWareMovement = zero;
            waiter.cashTip = zero;
            waiter.cashSales = zero;
            waiters.put(empNo, waiter);
        }
        return waiter;
    }

    public WaiterReportWaiter[] getWaiters() {
        final Collection<WaiterReportWaiter> values = waiters.values();
        // Copies the entries into a new array in insertion order; a report with no employees
        // yields an empty array, not null.
        return values.toArray(new WaiterReportWaiter[0]);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Header line; a null store number, booking date or shift id prints as the text null.
        builder.append("***WAITER REPORT****" + storeNumber + " - " + bookingDate + " - " + shiftId + "\n");
        for (WaiterReportWaiter waiter : getWaiters()) {
            builder.append(
                    "* " + waiter.name + "/" + waiter.empNo
                            + "\n  cashSales=" + waiter.cashSales
                            + "\n  cashTip=" + waiter.cashTip
                            + "\n  cashOtherWareMovmement=" + waiter.cashOtherWareMovement

                            + "\n  noncashSales=" + waiter.noncashSales
                            + "\n  noncashCardManual=" + waiter.noncashCardManual
                            + "\n  noncashPayterminal=" + waiter.noncashPayterminal
                            + "\n  noncashInvoice=" + waiter.noncashInvoice
                            + "\n  noncashOnline=" + waiter.noncashOnline
                            + "\n  noncashTip=" + waiter.noncashTip
                            + "\n  noncashOtherWareMovmement=" + waiter.noncashOtherWareMovement

                            + "\n  cashCardCharge=" + waiter.cashCardCharge
                            + "\n  noncashCardCharge=" + waiter.noncashCardCharge

                            + "\n  voidLine=" + waiter.voidLineCount+"/"+waiter.voidLineAmount
                            + "\n  voidAmountChange=" + waiter.voidAmountChangeCount+"/"+waiter.voidAmountChangeAmount
                            + "\n  voidPost=" + waiter.voidPostCount+"/"+waiter.voidPostAmount
                            + "\n  voidTotal=" + waiter.voidTotalCount+"/"+waiter.voidTotalAmount
                            + "\n"
            );
            // After each employee's fixed fields, one line is appended per cashFlows entry.
            for (Map.Entry<String,BigDecimal> entry : waiter.cashFlows.entrySet()) {
                builder.append("  * CF " + entry.getKey() + ": " + entry.getValue() + "\n");
            }
        }
        return builder.toString();
    }
}
