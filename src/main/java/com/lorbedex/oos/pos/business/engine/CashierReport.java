package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.peripheral.Printable;
import com.lorbedex.oos.pos.entity.ReportItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;

/**
 * Contains all information on daily reports.
 */
public class CashierReport implements Serializable, Printable
{

    /**
     * Keep this value stable while the field layout stays compatible, or previously serialized
     * reports fail to deserialize.
     */
    private static final long serialVersionUID = 3514097436543628417L;
    // general shift information
    public long storeNumber;
    public String[] cashierEmpNo;
    public String[] cashierName;
    public long posNumber;
    public long shift;
    public Date posOpenTime;
    public Date posCloseTime;
    public String bookingDate;
    public long slipCount;
    public BigMoney openingBalance;

    /**
     * The totals for all payment items like cash desk, card reader, invoice
     * etc.
     */
    public Map<String, ReportItem> cashFlowItems = new HashMap<>();

    /**
     * The sum of all cash booking flows.
     */
    public BigMoney cashFlowTotal;

    /**
     * The total amount of all bills.
     */
    public BigMoney grossTotal;

    /**
     * The total tax amount of all bills.
     */
    public BigMoney taxTotal;

    /**
     * The tax amount per rate.
     */
    public Map<BigDecimal, BigMoney> taxPerTaxRate;

    /**
     * The gross total per tax rate.
     */
    public Map<BigDecimal, BigMoney> grossPerTaxRate;

    /**
     * The total CASH amount measured in the cash desk.
     */
    public BigMoney closingBalanceCash;

    /**
     * The total amount measured from card readers.
     */
    public BigMoney closingBalanceCard;

    /**
     * The total of cash and card.
     */
    public BigMoney closingBalanceTotal;

    /**
     * The closing balance as measured from the cashier.
     */
    public BigMoney closingBalanceMisc;

    /**
     * The expected balance is the previous balance plus the received balance.
     * The difference to {@link #closingBalanceCash} must be measured and
     * reflected in the general ledger.
     */
    public BigMoney expectedBalanceTotal;

    /**
     * The difference between the expectedBalanceTotal from
     * closingBalanceCash+expectedBalanceTotal.
     */
    public BigMoney balanceDifferenceCashMisc;

    /**
     * The difference between the expectedBalanceTotal from
     * closingBalanceCard+expectedBalanceTotal.
     */
    public BigMoney balanceDifferenceCard;

    /**
     * The difference between the balance expected and the measured closing
     * balance.
     */
    public BigMoney balanceDifferenceTotal;

    /**
     * Number of void transactionlines.
     */
    public long lineVoidCount;

    /**
     * Amount of void transactionlines.
     */
    public BigMoney lineVoidAmount;

    /**
     * Number of post-billing voids.
     */
    public long postBillingVoidCount;

    /**
     * Amount of post-billing voids.
     */
    public BigMoney postBillingVoidAmount;

    /**
     * Number of total voids.
     */
    public long totalVoidCount;

    /**
     * Amount of total voids.
     */
    public BigMoney totalVoidAmount;

    /**
     * Number of changing voids.
     */
    public long amountchangeVoidCount;

    /**
     * Amount of changing voids.
     */
    public BigMoney amountchangeVoidAmount;

    /**
     * The total amount of all cashless revenues to/ from an online account.
     */
    public BigMoney amountOnlineAccountChargeCashless;

    /**
     * The total amount of all cash revenues from charging an online account.
     */
    public BigMoney amountOnlineAccountChargeCash;

    /**
     * If true, this report was generated for midshift and is not final.
     */
    public boolean preliminary;

    /**
     * Total of all items having been voided.
     */
    public long sumOfVoidsCount;

    /**
     * Total of all items having been voided.
     */
    public BigMoney sumOfVoidsAmount;

    /**
     * Number of discount postings with differing discount rates.
     */
    public long sumOfDiscountsCount;

    /**
     * Amount of discount postings with differing discount rates.
     */
    public BigMoney sumOfDiscountsAmount;

    /**
     * The amounts payed in cash, partitioned by the employee registered as
     * payment processor.
     */
    public Map<String, BigMoney> cashPerPaymentCashier;

    /**
     * The sum of cashless online purchases.
     */
    public BigMoney cashlessOnline;

    /**
     * The sum of cashless invoice purchases.
     */
    public BigMoney cashlessInvoice;

    /**
     * The sum of cashless PayTerminal purchases.
     */
    public BigMoney cashlessPayterminal;

    /**
     * The sum of cashless SumUp/ MobilePay purchases.
     */
    public BigMoney cashlessSumup;

    /**
     * The total turnover for cash purchases.
     */
    public BigMoney turnoverCash;

    /**
     * The total turnover for card purchases.
     */
    public BigMoney turnoverCard;

    /**
     * Denominated cash counts, the number of pieces per denomination.
     */
    public Map<BigMoney, Integer> denomCash;

    /**
     * Discount statistics
     */
    public List<ReportItem> discountStats;

    /**
     * Return statistics
     */
    public List<ReportItem> returnStats;

    /**
     * Returns true if any denominated cash count is non-zero.
     */
    public boolean hasDenomCash()
    {
        // A null or empty map, or one holding only zero counts, yields false.
        if (denomCash != null && !denomCash.isEmpty())
        {
            // Unboxing a null count here throws NullPointerException.
            for (int num : denomCash.values())
            {
                if (num != 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
        // Lists only header fields and the balance, void and discount totals. The class name is
        // joined to the hash code without a separator.
        return new StringBuilder(this.getClass().getName() + this.hashCode())
                .append('[')
                .append("bookingDate:").append(this.bookingDate)
                .append(",store:").append(this.storeNumber)
                .append(",cashier:").append(Arrays.toString(this.cashierEmpNo)).append('(').append(Arrays.toString(this.cashierName)).append(')')
                .append(",posOpen:").append(this.posOpenTime)
                .append(",posClose:").append(this.posCloseTime)
                .append(",slips:").append(this.slipCount)
                .append(",closingBalanceTotal").append(this.closingBalanceTotal)
                .append(",expectedBalanceTotal").append(this.expectedBalanceTotal)
                .append(",balanceDifferenceTotal").append(this.balanceDifferenceTotal)
                .append(",sumOfVoidsCount").append(this.sumOfVoidsCount)
                .append(",sumOfVoidsAmount").append(this.sumOfVoidsAmount)
                .append(",sumOfDiscountsCount").append(this.sumOfDiscountsCount)
                .append(",sumOfDiscountsAmount").append(this.sumOfDiscountsAmount)
                .append(']')
                .toString();
    }
}
