/*
 * Builds shift reports for a point of sale from stored transactions. The cashier, sales and waiter
 * reports first find the most recent POSOPEN header and use its shiftId to query the header, line
 * and footer DAOs. They then sum amounts into money fields that start at the configured zero.
 * createCashierReport also checks the last POSCLOSE header when closing balances are given,
 * createSalesReport totals item report rows, createWaiterReport groups payment footers by paying
 * cashier, and createProductReport copies allergen or ingredient text from a product. All four
 * report methods are synchronized on the instance, and the DAO and configuration fields are filled
 * by field injection after the no-argument constructor runs.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.MoneyCalcMap;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductType;
import com.lorbedex.oos.pos.entity.ReportItem;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.BalanceType;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.inject.Inject;

import org.joda.money.BigMoney;

/*
 * Root class of report generator
 */
public class ReportGenerator {

    /**
     * Key is the cash flow name plus "+" when gross price times quantity is zero or positive and
     * "-" otherwise, with the sign flipped for any line whose voidType is set. Example: a line
     * priced 2.00 with quantity -1 gives -2.00 and "NAME-"; the same line voided gives "NAME+".
     * The gross price must be non-null.
     */
    private static String cashFlowKey(TransactionLine tl) {
        boolean positiveTurnover = tl.getPriceGross().multipliedBy(tl.quantity).isPositiveOrZero();
        if (tl.voidType != null) {
            positiveTurnover = ! positiveTurnover;
        }
        return tl.cashFlowName + (positiveTurnover ? "+" : "-");
    }

    /**
     * Package-private so the injector in this package can assign them; they are null until
     * injection has run.
     */
    @Inject ConfigManager configManager;
    @Inject TaxCalculator taxCalculator;
    @Inject TransactionHeaderDao transactionHeaderDao;
    @Inject TransactionLineDao transactionLineDao;
    @Inject TransactionFooterDao transactionFooterDao;

    public ReportGenerator() {
    }

    /**
     * @param closingBalance map of (optional) entries closing balance for cash, card, or misc.
     */
    public synchronized CashierReport createCashierReport(Map<BalanceType, BigMoney> closingBalance) {
        //TODO: a shift could be done + closed but also maybe the next one (for some reason) already opened and the last (most simple) POS_CLOSE transaction (header) is not the one we are looking for... 
        TransactionHeader posOpen = transactionHeaderDao.findLastTransactionHeader(TransactionType.POSOPEN);
        // Only checks that some opening exists at all; a report is impossible before the first
        // POSOPEN.
        if (posOpen == null) {
            throw new IllegalStateException("Cashier report was requested but the last POS shift is not opened!?");
        }
        // This footer's gross amount becomes the opening balance further down.
        TransactionFooter posOpenFooter = transactionFooterDao.findById(posOpen.id);

        TransactionHeader posClose = null;
        TransactionFooter posCloseFooter = null;
        boolean isPreliminary = false;
        // A null map means a preliminary report. No closing header is looked up, and close time,
        // balance differences and denominations stay unset.
        if (closingBalance == null) {
            isPreliminary = true;
        } else {
            posClose = transactionHeaderDao.findLastTransactionHeader(TransactionType.POSCLOSE);
            // A final report needs the last POSCLOSE header to carry the same shift as the last
            // POSOPEN. This is checked even when the map is empty, so an empty map still needs a
            // closed shift.
            if ((posClose == null) || (posOpen.shiftId != posClose.shiftId)) {
                throw new IllegalStateException("Cashier report was requested but the last POS shift is not closed yet");
            }
            posCloseFooter = transactionFooterDao.findById(posClose.id);
        }

        CashierReport result = new CashierReport();
        result.preliminary = isPreliminary;

        List<String> cashierEmpNos = new ArrayList<String>();
        PosMode posMode = configManager.getPosEngineConfiguration().posMode;
        // Single-cashier modes report only the cashier who opened the shift. Every other mode
        // takes the list of employee numbers the header DAO returns for the shift.
        if (posMode == PosMode.SingleCashierCounter || posMode == PosMode.SingleCashierRetail) {
            cashierEmpNos.add(posOpen.cashierEmpNo);
        } else {
            cashierEmpNos.addAll(transactionHeaderDao.findTransactionHeadersFrom(posOpen.shiftId));
        }
        List<String> cashierNames = new ArrayList<String>();
        // Names are added in the same order as the numbers, so cashierName[i] belongs to
        // cashierEmpNo[i].
        for (String cashierEmpNo : cashierEmpNos) {
            cashierNames.add(configManager.findCashierByEmpNo(cashierEmpNo).name);
        }

        result.bookingDate = posOpen.bookingDate;
        result.storeNumber = posOpen.storeNumber;
        result.posNumber = posOpen.posNumber;
        result.shift = posOpen.shiftId;
        result.cashierEmpNo = cashierEmpNos.toArray(new String[cashierEmpNos.size()]);
        result.cashierName = cashierNames.toArray(new String[cashierNames.size()]);
        result.posOpenTime = posOpen.startTime;;
        if (! isPreliminary)
            result.posCloseTime = posClose.startTime;

        // Slip count comes straight from the DAO for the shift and does not depend on the payment
        // footers loaded below.
        result.slipCount = transactionHeaderDao.getTransactionCount(posOpen.shiftId);

        /*
         * Now some finance data
         */
        List<TransactionFooter> payments = transactionHeaderDao.findTransactionHeadersByShift(posOpen.shiftId);
        // Online account charges are loaded separately. Their cash part enters the expected
        // balance but never the turnover fields.
        List<TransactionFooter> onlineaccountcharge = transactionHeaderDao.findTransactionHeadersByType(posOpen.shiftId, TransactionType.ONLINEACCOUNTCHARGE);

        /*
         * use list of sums to add optional closing balance entries
         */
        result.closingBalanceCash = configManager.getPosEngineConfiguration().zero();
        // Each closing balance starts at the configured zero, and only map entries that are
        // present and non-null are added. A missing type therefore counts as zero. Example:
        // {cash=100.00} gives cash 100.00, card 0 and misc 0.
        result.closingBalanceCard = configManager.getPosEngineConfiguration().zero();
        result.closingBalanceMisc = configManager.getPosEngineConfiguration().zero();

        if (closingBalance != null) {
            if ((closingBalance.get(BalanceType.cash)) != null)
                result.closingBalanceCash = result.closingBalanceCash.plus(closingBalance.get(BalanceType.cash));
            if ((closingBalance.get(BalanceType.card)) != null)
                result.closingBalanceCard = result.closingBalanceCard.plus(closingBalance.get(BalanceType.card));
            if ((closingBalance.get(BalanceType.misc)) != null)
                result.closingBalanceMisc = result.closingBalanceMisc.plus(closingBalance.get(BalanceType.misc));
        }

        if (! isPreliminary) {
            result.closingBalanceTotal = posCloseFooter.getAmountGross();
            // The counted total comes from the POSCLOSE footer, and BigMoney.isEqual ignores
            // scale. Example: a footer of 150.00 against cash 100.00, card 40.00 and misc 0 gives
            // 140 ≠ 150, so it throws IllegalArgumentException.
            if ((closingBalance != null)
                    && (! result.closingBalanceTotal.isEqual(result.closingBalanceCash.plus(result.closingBalanceCard).plus(result.closingBalanceMisc)))) {
                throw new IllegalArgumentException("Sum of closing balances for cash" + result.closingBalanceCash + ", card=" + result.closingBalanceCard + " and misc=" + result.closingBalanceMisc + " is not equal to total closing balance=" + result.closingBalanceTotal);
            }
        }

        result.openingBalance = posOpenFooter.getAmountGross();

        result.turnoverCash = configManager.getPosEngineConfiguration().zero();
        result.turnoverCard = configManager.getPosEngineConfiguration().zero();
        result.cashlessOnline = configManager.getPosEngineConfiguration().zero();
        result.cashlessInvoice = configManager.getPosEngineConfiguration().zero();
        result.cashlessSumup = configManager.getPosEngineConfiguration().zero();
        result.cashlessPayterminal = configManager.getPosEngineConfiguration().zero();
        MoneyCalcMap<BigDecimal> taxRateAmountSum = new MoneyCalcMap<BigDecimal>();
        MoneyCalcMap<BigDecimal> taxRateTaxSum = new MoneyCalcMap<BigDecimal>();
        MoneyCalcMap<String> paymentCashierCash = new MoneyCalcMap<String>();
        result.grossTotal = configManager.getPosEngineConfiguration().zero();
        result.taxTotal = configManager.getPosEngineConfiguration().zero();
        // Each footer adds its gross to at most one turnover bucket by payment type, and types not
        // listed here reach no bucket. Each of the six tax slots with a non-null rate then adds
        // its gross and tax to the per-rate maps and to the running totals.
        for (TransactionFooter tf : payments) {
            if (PaymentType.CASH.equals(tf.paymentType)) {
                result.turnoverCash = result.turnoverCash.plus(tf.getAmountGross());
                if (tf.paymentCashierEmpNo != null) {
                    // Label is "name (empNo)". Footers without a payment cashier number count in
                    // turnoverCash but get no per-cashier entry.
                    paymentCashierCash.addMoney(tf.paymentCashierName + " (" + tf.paymentCashierEmpNo + ")", tf.getAmountGross());
                }
            } else if ((PaymentType.CC.equals(tf.paymentType)) || (PaymentType.DC.equals(tf.paymentType))) {
                result.turnoverCard = result.turnoverCard.plus(tf.getAmountGross());
            } else if (PaymentType.ONLINE.equals(tf.paymentType)) {
                result.cashlessOnline = result.cashlessOnline.plus(tf.getAmountGross());
            } else if (PaymentType.INVOICE.equals(tf.paymentType)) {
                result.cashlessInvoice = result.cashlessInvoice.plus(tf.getAmountGross());
            } else if (PaymentType.SUMUP.equals(tf.paymentType)) {
                result.cashlessSumup = result.cashlessSumup.plus(tf.getAmountGross());
            } else if (PaymentType.PAYTERMINAL.equals(tf.paymentType)) {
                result.cashlessPayterminal = result.cashlessPayterminal.plus(tf.getAmountGross());
            }
            if (tf.tax1Rate != null) {
                taxRateAmountSum.addMoney(tf.tax1Rate, tf.getTax1Gross());
                taxRateTaxSum.addMoney(tf.tax1Rate, tf.getTax1Tax());
                result.grossTotal = result.grossTotal.plus(tf.getTax1Gross());
                result.taxTotal = result.taxTotal.plus(tf.getTax1Tax());
            }
            if (tf.tax2Rate != null) {
                taxRateAmountSum.addMoney(tf.tax2Rate, tf.getTax2Gross());
                taxRateTaxSum.addMoney(tf.tax2Rate, tf.getTax2Tax());
                result.grossTotal = result.grossTotal.plus(tf.getTax2Gross());
                result.taxTotal = result.taxTotal.plus(tf.getTax2Tax());
            }
            if (tf.tax3Rate != null) {
                taxRateAmountSum.addMoney(tf.tax3Rate, tf.getTax3Gross());
                taxRateTaxSum.addMoney(tf.tax3Rate, tf.getTax3Tax());
                result.grossTotal = result.grossTotal.plus(tf.getTax3Gross());
                result.taxTotal = result.taxTotal.plus(tf.getTax3Tax());
            }
            if (tf.tax4Rate != null) {
                taxRateAmountSum.addMoney(tf.tax4Rate, tf.getTax4Gross());
                taxRateTaxSum.addMoney(tf.tax4Rate, tf.getTax4Tax());
                result.grossTotal = result.grossTotal.plus(tf.getTax4Gross());
                result.taxTotal = result.taxTotal.plus(tf.getTax4Tax());
            }
            if (tf.tax5Rate != null) {
                taxRateAmountSum.addMoney(tf.tax5Rate, tf.getTax5Gross());
                taxRateTaxSum.addMoney(tf.tax5Rate, tf.getTax5Tax());
                result.grossTotal = result.grossTotal.plus(tf.getTax5Gross());
                result.taxTotal = result.taxTotal.plus(tf.getTax5Tax());
            }
            if (tf.tax6Rate != null) {
                taxRateAmountSum.addMoney(tf.tax6Rate, tf.getTax6Gross());
                taxRateTaxSum.addMoney(tf.tax6Rate, tf.getTax6Tax());
                result.grossTotal = result.grossTotal.plus(tf.getTax6Gross());
                result.taxTotal = result.taxTotal.plus(tf.getTax6Tax());
            }
        }
        result.grossPerTaxRate = taxRateAmountSum;
        result.taxPerTaxRate = taxRateTaxSum;
        // Rounding to 2 decimals HALF_UP happens once, after summing, and the per-rate maps stay
        // unrounded. Example: 3.3333 + 3.3333 = 6.6666 becomes 6.67.
        result.grossTotal = result.grossTotal.withScale(2, RoundingMode.HALF_UP);
        result.taxTotal = result.taxTotal.withScale(2, RoundingMode.HALF_UP);
        // The report keeps this same map object, so the cash charges added to it in the next loop
        // also appear in the report.
        result.cashPerPaymentCashier = paymentCashierCash;

        result.amountOnlineAccountChargeCash = configManager.getPosEngineConfiguration().zero();
        result.amountOnlineAccountChargeCashless = configManager.getPosEngineConfiguration().zero();
        // Cash charges raise the cash charge amount and the per-cashier cash map. Every other
        // payment type counts as cashless.
        for (TransactionFooter tf : onlineaccountcharge) {
            if (PaymentType.CASH.equals(tf.paymentType)) {
                result.amountOnlineAccountChargeCash = result.amountOnlineAccountChargeCash.plus(tf.getAmountGross());
                if (tf.paymentCashierEmpNo != null) {
                    paymentCashierCash.addMoney(tf.paymentCashierName + " (" + tf.paymentCashierEmpNo + ")", tf.getAmountGross());
                }
            } else {
                result.amountOnlineAccountChargeCashless = result.amountOnlineAccountChargeCashless.plus(tf.getAmountGross());
            }
        }

        // Only opening, cash turnover, card turnover and cash charges are expected in the drawer;
        // online, invoice, SumUp and pay terminal amounts are left out. Example: 100 + 250 + 80 +
        // 20 = 450.
        result.expectedBalanceTotal = result.openingBalance.plus(result.turnoverCash).plus(result.turnoverCard).plus(result.amountOnlineAccountChargeCash);

        if (! isPreliminary) {
            // Example: closing cash 370, misc 0, opening 100, cash turnover 250 and cash charges
            // 20 give a difference of 0. Positive values mean more was counted than expected.
            result.balanceDifferenceCashMisc = result.closingBalanceCash.plus(result.closingBalanceMisc).minus(result.openingBalance).minus(result.turnoverCash).minus(result.amountOnlineAccountChargeCash);
            result.balanceDifferenceCard = result.closingBalanceCard.minus(result.turnoverCard);
            result.balanceDifferenceTotal = result.closingBalanceTotal.minus(result.expectedBalanceTotal);

            /*
             * closeBalance PaymentInfo contains the denominations in a key-value list like "{0.50=5,1.00=0}"
             */
            if ((posCloseFooter.paymentInfo != null) && (posCloseFooter.paymentInfo.startsWith("{")) && (posCloseFooter.paymentInfo.endsWith("}"))) {
                // TreeMap keeps denominations sorted by BigMoney value. It stays null when
                // paymentInfo is absent or not wrapped in braces.
                result.denomCash = new TreeMap<BigMoney, Integer>();
                // The outer braces are stripped, and the rest is split on commas into one token
                // per denomination.
                StringTokenizer pi = new StringTokenizer(posCloseFooter.paymentInfo.substring(1, posCloseFooter.paymentInfo.length() - 1), ",");
                while (pi.hasMoreElements()) {
                    String denomKeyValue = pi.nextToken().trim();
                    String[] tokens = denomKeyValue.split("=");
                    // A bare key or "key=null" stores count 0. Example: "{0.50=5,1.00=null}" gives
                    // 0.50→5 and 1.00→0. Tokens with more than one "=" match neither branch and
                    // are dropped.
                    if ((tokens.length == 1) || ((tokens.length == 2) && (tokens[1].equals("null")))) {
                        /*
                         * without count, count is 0... :-(
                         */
                        result.denomCash.put(BigMoney.parse(tokens[0]), new Integer(0));
                    } else if (tokens.length == 2) {
                        /*
                         * parse key=value
                         */
                        result.denomCash.put(BigMoney.parse(tokens[0]), new Integer(tokens[1]));
                    }
                }
            }
        }

        // Return statistics use the configured decimal places and the tax calculator's rounding
        // mode, as do the void and item queries below.
        result.returnStats = transactionLineDao.findTransactionLinesByCourse(posOpen.shiftId, configManager.getPosEngineConfiguration().numberOfDecimalPlaces, true, taxCalculator.getRoundingMode());

        result.lineVoidCount = 0;
        result.lineVoidAmount = configManager.getPosEngineConfiguration().zero();
        // When the DAO returns null, the count stays 0 and the amount stays zero; the same holds
        // for the next two queries.
        ReportItem rilv = transactionLineDao.getReportByVoidType(VoidType.LINE, posOpen.shiftId, configManager.getPosEngineConfiguration().numberOfDecimalPlaces, taxCalculator.getRoundingMode());
        if (rilv != null) {
            result.lineVoidCount = rilv.itemQuantity;
            result.lineVoidAmount = rilv.itemTotalPriceGrossAmount;
        }

        result.amountchangeVoidCount = 0;
        result.amountchangeVoidAmount = configManager.getPosEngineConfiguration().zero();
        ReportItem riac = transactionLineDao.getReportByVoidType(VoidType.AMOUNT_CHANGE, posOpen.shiftId, configManager.getPosEngineConfiguration().numberOfDecimalPlaces, taxCalculator.getRoundingMode());
        if (riac != null) {
            result.amountchangeVoidCount = riac.itemQuantity;
            result.amountchangeVoidAmount = riac.itemTotalPriceGrossAmount;
        }

        result.totalVoidCount = 0;
        result.totalVoidAmount = configManager.getPosEngineConfiguration().zero();
        ReportItem rit = transactionLineDao.getTotalVoidReport(posOpen.shiftId, configManager.getPosEngineConfiguration().numberOfDecimalPlaces, taxCalculator.getRoundingMode());
        if (rit != null) {
            result.totalVoidCount = rit.itemQuantity;
            result.totalVoidAmount = rit.itemTotalPriceGrossAmount;
        }

        result.postBillingVoidCount = 0;
        result.postBillingVoidAmount = configManager.getPosEngineConfiguration().zero();
        // Post-billing voids are counted per payment footer, not per line, and add the footer's
        // gross amount.
        for (TransactionFooter t : payments) {
            if (VoidType.POST_BILLING.equals(t.voidType)) {
                result.postBillingVoidCount++;
                result.postBillingVoidAmount = result.postBillingVoidAmount.plus(t.getAmountGross());
            }
        }

        /*
         * void statistics
         */
        result.sumOfVoidsCount = result.lineVoidCount + result.totalVoidCount + result.postBillingVoidCount;
        // The sum covers line, total and post-billing voids; amount-change voids are reported
        // separately and are not part of it.
        result.sumOfVoidsAmount = result.lineVoidAmount.plus(result.totalVoidAmount).plus(result.postBillingVoidAmount);

        // A null cashier covers the whole shift. createSalesReport makes the same query with the
        // last argument false.
        result.discountStats = transactionLineDao.getItemReport(posOpen.shiftId, null, configManager.getPosEngineConfiguration().numberOfDecimalPlaces, taxCalculator.getRoundingMode(), true);

        result.sumOfDiscountsCount = 0;
        result.sumOfDiscountsAmount = configManager.getPosEngineConfiguration().zero();
        for (ReportItem ri : result.discountStats) {
            result.sumOfDiscountsCount += ri.itemQuantity;
            result.sumOfDiscountsAmount = result.sumOfDiscountsAmount.plus(ri.itemTotalPriceGrossAmount);
        }

        /*
         * Cash flows
         */
        BigMoney cashFlowTotal = configManager.getPosEngineConfiguration().zero();
        Map<String, ReportItem> cashFlowItems = new HashMap<String, ReportItem>();
        for (TransactionLine tl : transactionLineDao.findTransactionLinesForSalesReport(posOpen.shiftId, transactionHeaderDao, transactionFooterDao)) {
            BigMoney value = tl.getPriceGross().multipliedBy(tl.quantity);
            cashFlowTotal = cashFlowTotal.plus(value);
            ReportItem item = cashFlowItems.get(tl.cashFlowName);
            if (item == null) {
                item = new ReportItem();
                item.itemName = tl.cashFlowName;
                item.itemQuantity = tl.quantity;
                item.itemTotalPriceGrossAmount = value;
            } else {
                item.itemQuantity += tl.quantity;
                item.itemTotalPriceGrossAmount = item.itemTotalPriceGrossAmount.plus(value);
            }
            // The put is needed for a new item; for an existing one it replaces the entry with the
            // same object.
            cashFlowItems.put(tl.cashFlowName, item);
        }
        result.cashFlowItems = cashFlowItems;
        result.cashFlowTotal = cashFlowTotal;

        return result;
    }

    /**
     * Needs no shift or DAO. It adds one spec per requested type, in the order given, so a
     * repeated type yields repeated specs. A type other than ALLERGENES or INGREDIENTS throws
     * before anything is returned.
     */
    public synchronized ProductReport createProductReport(Product product, ProductReport.ProductSpecType... productSpecTypes) {
        if (product == null) {
            throw new IllegalArgumentException("Mandatory parameter missing: Cannot create a product report without a product");
        }
        if (productSpecTypes == null || productSpecTypes.length == 0) {
            throw new IllegalArgumentException("Mandatory parameter missing: Cannot create a product report without a ProductSpecType given");
        }
        
        ProductReport r = new ProductReport();
        r.productName = product.name;
        for (ProductReport.ProductSpecType t: productSpecTypes) {
            ProductReport.ProductSpec spec = new ProductReport.ProductSpec(t);
            switch (t) {
            case ALLERGENES:
                spec.description = product.allergenInfo;
                break;
            case INGREDIENTS:
                spec.description = product.ingredientInfo;
                break;
            default:
                throw new IllegalArgumentException("ProductSpecType " + t + " is not supported by report generation");
            }
            r.specs.add(spec);
        }

        return r;
    }

    /**
     * A null cashierEmpNo is passed through to the item query, and the cashier name and cash total
     * are set only in the mode branches below.
     */
    public synchronized SalesReport createSalesReport(String cashierEmpNo) {
        TransactionHeader posOpen = transactionHeaderDao.findLastTransactionHeader(TransactionType.POSOPEN);
        if (posOpen == null) {
            throw new IllegalStateException("Sales report was requested but the last POS shift is not opened!?");
        }
        // The last argument false separates these sales rows from the discount rows that
        // createCashierReport asks for with true.
        List<ReportItem> items = transactionLineDao.getItemReport(
                posOpen.shiftId,
                cashierEmpNo,
                configManager.getPosEngineConfiguration().numberOfDecimalPlaces,
                taxCalculator.getRoundingMode(),
                false);

        SalesReport report = new SalesReport();
        {
            report.bookingDate = LocalDate.parse(posOpen.bookingDate);
            // Counter and retail modes use the opening cashier's name and the shift-wide footer
            // amount, even when a cashier is given. Bistro, restaurant and master modes fill these
            // only for a non-null cashierEmpNo; otherwise cashierName and totalCash stay unset.
            if (configManager.getPosEngineConfiguration().posMode.in(
                    PosMode.SingleCashierCounter,
                    PosMode.SingleCashierRetail,
                    PosMode.MultiCashierCounter,
                    PosMode.MultiCashierRetail)) {
                report.cashierName = posOpen.cashierName;
                report.totalCash = transactionFooterDao.getFooterAmount(posOpen.shiftId, null);
            } else if (cashierEmpNo != null
                    && configManager.getPosEngineConfiguration().posMode.in(
                            PosMode.MultiCashierBistro,
                            PosMode.MultiCashierRestaurant,
                            PosMode.RestaurantMaster)) {
                report.cashierName = configManager.findCashierByEmpNo(cashierEmpNo).name;
                report.totalCash = transactionFooterDao.getFooterAmount(posOpen.shiftId, cashierEmpNo);
            }
            report.timestamp = new Date();
            report.totalQuantity = 0;
            report.totalSum = configManager.getPosEngineConfiguration().zero();
            // Quantity and gross totals are summed over the positions list after the item rows are
            // added.
            report.positions.addAll(items);
            for (ReportItem i : report.positions) {
                report.totalQuantity += i.itemQuantity;
                report.totalSum = report.totalSum.plus(i.itemTotalPriceGrossAmount);
            }
        }

        return report;
    }

    /**
     * A null waiterEmpNo reports every paying cashier. Each payment footer loads its lines with a
     * separate query, so cost grows with the number of footers in the shift.
     */
    public synchronized WaiterReport createWaiterReport(String waiterEmpNo) {
        WaiterReport result = new WaiterReport();
        result.timestamp = new Date();
        TransactionHeader posOpen = transactionHeaderDao.findLastTransactionHeader(TransactionType.POSOPEN);
        if (posOpen == null) {
            throw new IllegalStateException("Waiter report was requested but the last POS shift is not opened!?");
        }
        result.bookingDate = LocalDate.parse(posOpen.bookingDate);
        result.storeNumber = posOpen.storeNumber;
        result.posNumber = posOpen.posNumber;
        result.shiftId = posOpen.shiftId;
        List<TransactionFooter> payments = transactionHeaderDao.findTransactionHeadersByShift(posOpen.shiftId);
        for (TransactionFooter tf : payments) {
            String cashierNo = tf.paymentCashierEmpNo;
            // While filtering, a footer with no payment cashier number never matches; without a
            // filter it is grouped under a null number.
            if (waiterEmpNo != null && ! waiterEmpNo.equals(cashierNo)) {
                continue;
            }
            // Footers of the same cashier number share one waiter entry, so all their amounts
            // accumulate there.
            WaiterReport.WaiterReportWaiter w = result.getOrCreateWaiter(cashierNo, tf.paymentCashierName, configManager.getPosEngineConfiguration().zero());
            List<TransactionLine> lines = transactionLineDao.findTransactionLinesByTxId(tf.id);
            if (tf.paymentType == PaymentType.CASH) {
                w.cashSales = w.cashSales.plus(tf.getAmountGross());
                for (TransactionLine tl : lines) {
                    if (tl.cashFlowName != null) {
                        BigMoney value = tl.getPriceGross().multipliedBy(tl.quantity);
                        // Lines whose cash flow name equals TIP_STAFF count as tips. Other
                        // cash-flow lines add to ware movement and to the signed per-flow map.
                        // Example: TIP_STAFF 5.00×1 with X 2.00×-1 gives tip +5.00, movement −2.00
                        // and "X-" −2.00.
                        if (tl.cashFlowName.equals(ProductType.TIP_STAFF.name())) {
                            w.cashTip = w.cashTip.plus(value);
                        } else {
                            w.cashOtherWareMovement = w.cashOtherWareMovement.plus(value);
                            w.cashFlows.addAmount(cashFlowKey(tl), value.getAmount());
                        }
                    }
                }
            } else {
                // noncashSales covers every non-cash type, while the four subtotals cover only
                // card, pay terminal, invoice and online. SUMUP, for example, appears only in
                // amountCashless.
                w.noncashSales = w.noncashSales.plus(tf.getAmountGross());
                if (tf.paymentType == PaymentType.CC || tf.paymentType == PaymentType.DC) {
                    w.noncashCardManual = w.noncashCardManual.plus(tf.getAmountGross());
                } else if (tf.paymentType == PaymentType.PAYTERMINAL) {
                    w.noncashPayterminal = w.noncashPayterminal.plus(tf.getAmountGross());
                } else if (tf.paymentType == PaymentType.INVOICE) {
                    w.noncashInvoice = w.noncashInvoice.plus(tf.getAmountGross());
                } else if (tf.paymentType == PaymentType.ONLINE) {
                    w.noncashOnline = w.noncashOnline.plus(tf.getAmountGross());
                }
                for (TransactionLine tl : lines) {
                    if (tl.cashFlowName != null) {
                        BigMoney value = tl.getPriceGross().multipliedBy(tl.quantity);
                        if (tl.cashFlowName.equals(ProductType.TIP_STAFF.name())) {
                            w.noncashTip = w.noncashTip.plus(value);
                        } else {
                            w.noncashOtherWareMovement = w.noncashOtherWareMovement.plus(value);
                            w.otherAmounts.addAmount(cashFlowKey(tl), value.getAmount());
                        }
                    }
                }
            }
            for (TransactionLine tl : lines) {
                // Void counts do not depend on payment type. Lines with a null gross price are
                // skipped, and each line matches at most one void type.
                if (tl.getPriceGross() != null && tl.voidType == VoidType.LINE) {
                    w.voidLineCount++;
                    w.voidLineAmount = w.voidLineAmount.plus(tl.getPriceGross().multipliedBy(tl.quantity));
                } else if (tl.getPriceGross() != null && tl.voidType == VoidType.AMOUNT_CHANGE) {
                    w.voidAmountChangeCount++;
                    w.voidAmountChangeAmount = w.voidAmountChangeAmount.plus(tl.getPriceGross().multipliedBy(tl.quantity));
                } else if (tl.getPriceGross() != null && tl.voidType == VoidType.TOTAL) {
                    w.voidTotalCount++;
                    w.voidTotalAmount = w.voidTotalAmount.plus(tl.getPriceGross().multipliedBy(tl.quantity));
                } else if (tl.getPriceGross() != null && tl.voidType == VoidType.POST_BILLING) {
                    w.voidPostCount++;
                    w.voidPostAmount = w.voidPostAmount.plus(tl.getPriceGross().multipliedBy(tl.quantity));
                }
            }
        }
        // Online account charges use the same cashier filter but add only to the card charge
        // fields, never to sales.
        List<TransactionFooter> onlineaccountcharge = transactionHeaderDao.findTransactionHeadersByType(posOpen.shiftId, TransactionType.ONLINEACCOUNTCHARGE);
        for (TransactionFooter tf : onlineaccountcharge) {
            String cashierNo = tf.paymentCashierEmpNo;
            if (waiterEmpNo != null && ! waiterEmpNo.equals(cashierNo)) {
                continue;
            }
            WaiterReport.WaiterReportWaiter w = result.getOrCreateWaiter(cashierNo, tf.paymentCashierName, configManager.getPosEngineConfiguration().zero());
            // CASH goes to cashCardCharge, and every other payment type goes to noncashCardCharge.
            if (tf.paymentType == PaymentType.CASH) {
                w.cashCardCharge = w.cashCardCharge.plus(tf.getAmountGross());
            } else { /* includes ONLINE, CC, DC, a.s.o. */
                w.noncashCardCharge = w.noncashCardCharge.plus(tf.getAmountGross());
            }
        }
        return result;
    }

}
