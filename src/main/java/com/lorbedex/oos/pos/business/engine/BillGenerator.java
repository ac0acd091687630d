/*
 * Builds a Bill from a fully loaded transaction. generate copies the header data, then walks the
 * transaction lines in order and hands each one to a handler that adds a position, a combo
 * sub-position, a discount or a tip. Handlers register positions in positionsByLineId so that
 * later combo parts can find their parent, and taxIdentifierFor hands out one letter per distinct
 * tax rate string, shared by positions and footer tax lines. When condensing is configured, equal
 * positions and discounts are merged and refund positions are moved last. After that, discounts
 * are scaled, per-unit prices are derived, footer totals and tax lines are applied, tax lines are
 * sorted by letter and signature data is copied. Both maps are never cleared, so a generator keeps
 * its letters and line lookups across generate calls.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill.BillDiscount;
import com.lorbedex.oos.pos.business.engine.Bill.BillPosition;
import com.lorbedex.oos.pos.business.engine.Bill.BillTaxLine;
import com.lorbedex.oos.pos.business.engine.Bill.BillTip;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductType;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.VoidType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a {@link TransactionData} entity and its related {@link PLU} and tax
 * definitions into a {@link Bill} object.
 * <p/>
 * For the purpose the {@link TransactionData transaction} must be fully
 * qualified, i.e. all lines and their references must be loaded.
 */
class BillGenerator
{

    /**
     * Used only to log the message of each IllegalStateException thrown for a line that cannot be
     * placed on the bill.
     */
    private static Logger logger = LoggerFactory.getLogger(BillGenerator.class);

    /**
     * Codes for known taxes. Assigned while generating the bill.
     */
    private final Map<String, Character> taxCodes = new HashMap<>();

    /**
     * Positions indexed by their transactionlines identifiers.
     */
    private final Map<Long, BillPosition> positionsByLineId = new HashMap<>();

    /**
     * Source for PLU definitions.
     */
    private final ConfigManager configManager;

    /**
     * The way numbers should be rounded.
     */
    private final RoundingMode roundingMode;

    /**
     * Set to true to condense bills by merging positions and discounts.
     */
    private final boolean condenseBills;

    /**
     * Money denoting a zero amount. The currency is fetched from the
     * posEngineConfiguration.
     */
    private final BigMoney zeroAmount;

    /**
     * Number of decimal places for money values.
     */
    private final int decimalPlaces;

    /**
     * @param configManager The ConfigManager which holds the configuration and
     * PLU definitions.
     */
    public BillGenerator(ConfigManager configManager, RoundingMode roundingMode)
    {
        // Condense flag, zero amount and decimal places are read once here, so later configuration
        // changes do not reach this instance.
        this.configManager = configManager;
        this.roundingMode = roundingMode;
        this.condenseBills = configManager.getPosEngineConfiguration().condenseBills;
        this.zeroAmount = configManager.getPosEngineConfiguration().zero();
        this.decimalPlaces = configManager.getPosEngineConfiguration().numberOfDecimalPlaces;
    }

    /**
     * Adds a combo part line as a sub-position of the position built for its parent line. The
     * parent line must already have been processed in this run, since lines are handled in order;
     * otherwise this throws. Registering the new position lets deeper parts attach beneath it.
     */
    private void addComboPart(Bill bill, TransactionLine txLine)
    {
        TransactionLine parentTxline = txLine.parentTxLine;
        Bill.BillPosition parentPosition = positionsByLineId.get(parentTxline.id);
        if (parentPosition == null)
        {
            String msg = "Parent transactionline " + txLine.parentTxLine.id + " has no identifyable bill position";
            logger.error(msg);
            throw new IllegalStateException(msg);
        }

        Bill.BillPosition billPosition = new Bill.BillPosition();
        billPosition.identifier = new TransactionLinesIdentifier(txLine.id);
        billPosition.amount = txLine.quantity;
        billPosition.name = txLine.productName;
        // Combo parts get no code, unlike PLU positions, which carry the PLU number.
        billPosition.code = null;
        billPosition.productId = txLine.productId;
        billPosition.unitPrice = scaleMoney(txLine.getPriceGross());
        // A combo part line must carry a tax rate, because a null rate here throws
        // NullPointerException, while PLU lines may omit it.
        billPosition.taxIdentifier = taxIdentifierFor(txLine.taxRate.toPlainString());
        billPosition.note = txLine.note;
        billPosition.course = txLine.course;
        
        // Registration must happen even when the price is null, so that nested parts of this part
        // can still find their parent.
        parentPosition.subPositions.add(billPosition);
        this.positionsByLineId.put(txLine.id, billPosition);

        // scaleMoney passes null through, so a line without a gross price yields a position
        // without prices, and no ancestor total is touched.
        if (billPosition.unitPrice == null)
        {
            billPosition.positionPrice = null;
        }
        else
        {
            // The gross price is multiplied before scaling, so rounding applies once to the
            // product; for example 1.50 times 2 gives 3.00.
            billPosition.positionPrice = scaleMoney(txLine.getPriceGross().multipliedBy(txLine.quantity));

            // add the price to every ancestor position up the combo hierarchy
            do
            {
                // An ancestor without a price takes the child's price, so a menu priced 5.00 with
                // a 3.00 side ends at 8.00. A grandparent above it would also gain 3.00.
                if (parentPosition.positionPrice == null)
                {
                    parentPosition.positionPrice = billPosition.positionPrice;
                }
                else
                {
                    parentPosition.positionPrice = parentPosition.positionPrice.plus(billPosition.positionPrice);
                }

                // Climbs one level per pass and stops after updating the top-level position, whose
                // line has no parent.
                parentTxline = parentTxline.parentTxLine;
                if (parentTxline != null)
                {
                    parentPosition = this.positionsByLineId.get(parentTxline.id);
                    if (parentPosition == null)
                    {
                        String msg = "Parent transactionline " + txLine.parentTxLine.id + " has no identifyable bill position";
                        logger.error(msg);
                        throw new IllegalStateException(msg);
                    }
                }
            }
            while (parentTxline != null);
        }
    }

    /**
     * Wraps a discount into a BillDiscount and adds it to the Bill's discount
     * breakdown information.
     *
     * @param bill The Bill to store the discount within.
     * @param txLine The TransactionLine representing the discount.
     */
    private void addDiscount(Bill bill, TransactionLine txLine)
    {
        // The amount is left unscaled here; generate scales all discounts only after the optional
        // merge, so merged sums are rounded once.
        Bill.BillDiscount discount = new Bill.BillDiscount();
        discount.name = txLine.discountName;
        discount.discountAmount = txLine.getPriceGross().multipliedBy(txLine.quantity);
        bill.discounts.add(discount);
    }

    /**
     * Wraps a PLU-sale into a BillPosition and adds it to the Bill's position
     * breakdown information.
     *
     * @param bill The Bill to store the position within.
     * @param txLine The TransactionLine representing the PLU-sale.
     */
    private void addPluPosition(Bill bill, TransactionLine txLine)
    {
        // A PLU that cannot be found is tolerated: the position is still added from the line's own
        // name and number, with pluId, unit and refund left at their defaults.
        PLU plu = configManager.findPluByCode(txLine.pluNumber);
        BillPosition billPosition = new BillPosition();
        billPosition.identifier = new TransactionLinesIdentifier(txLine.id);
        billPosition.amount = txLine.quantity;
        billPosition.name = txLine.pluName;
        billPosition.code = txLine.pluNumber;
        billPosition.fractionInput = txLine.fractionInput;
        if (plu != null)
        {
            billPosition.pluId = plu.id;
            billPosition.allowsSalesTypeChange = plu.salesTypeSetting.allowsChange();
            // Items counted in pieces or money get an empty fraction unit; only other measures use
            // the PLU's configured unit.
            if (plu.isMeasuredInPieces() || plu.isMeasuredInMoney())
            {
                billPosition.fractionUnit = "";
            }
            else
            {
                billPosition.fractionUnit = plu.fractionInputUnit;
            }

            Product prod = plu.product;
            // Only deposit products count as refunds, and condensing moves these positions to the
            // end of the bill.
            billPosition.refund = prod != null && ProductType.DEPOSIT == prod.type;
        }
        billPosition.salesType = txLine.salesType;
        billPosition.note = txLine.note;
        billPosition.course = txLine.course;
        billPosition.unitPrice = scaleMoney(txLine.getPriceGross());
        billPosition.positionPrice = scaleMoney(txLine.getPriceGross().multipliedBy(txLine.quantity));
        BigDecimal taxRate = txLine.taxRate;
        // Without a tax rate the position gets no tax letter and no letter is used up.
        if (taxRate != null)
        {
            billPosition.taxIdentifier = taxIdentifierFor(taxRate.toPlainString());
        }
        bill.positions.add(billPosition);
        // The registration lets combo part lines that follow find this position as their parent.
        this.positionsByLineId.put(txLine.id, billPosition);
    }

    /**
     * Merges equal discounts by summing up their amounts.
     *
     * @return The merged instance of the specified list. May contain less
     * entries than input.
     */
    private List<BillDiscount> mergeDiscounts(List<BillDiscount> discounts)
    {
        // Equality comes from BillDiscount.equals via indexOf. The first equal discount is kept
        // and its amount is increased in place, so input objects are changed and the order of
        // first appearance is kept.
        List<BillDiscount> merged = new ArrayList<>();

        for (BillDiscount discount : discounts)
        {
            int pos = merged.indexOf(discount);
            if (pos == -1)
            {
                merged.add(discount);
            }
            else
            {
                BillDiscount discount2 = merged.get(pos);
                discount2.discountAmount = discount2.discountAmount.plus(discount.discountAmount);
            }
        }

        return merged;
    }

    /**
     * Merges equal positions recursively, including their sub-positions, and
     * drops positions whose amount ends up at zero.
     *
     * @return The merged instance of the specified list. May contain less
     * entries than input.
     */
    private List<BillPosition> mergePositions(List<BillPosition> positions)
    {
        List<BillPosition> merged = new ArrayList<>();

        for (BillPosition position : positions)
        {
            // Sub-positions are condensed first, so by the time this position is compared or
            // merged its child list is already merged.
            position.subPositions = mergePositions(position.subPositions);

            int pos = merged.indexOf(position);
            if (pos == -1)
            {
                merged.add(position);
            }
            else
            {
                BillPosition position2 = merged.get(pos);
                // The earlier equal position absorbs this one, summing amounts, prices and
                // sub-positions and joining the line identifiers.
                mergePosition(position2, position);
            }
        }

        // remove mergees, that are complete void
        Iterator<BillPosition> iterator = merged.iterator();
        // Drops positions whose amount is zero, whether merged or not; for example a quantity of 2
        // merged with -2 leaves 0 and disappears.
        while (iterator.hasNext()) {
            BillPosition position = iterator.next();
            if (position.amount == 0) {
                iterator.remove();
            } 
        }

        return merged;
    }

    /**
     * Processes the {@link TransactionFooter} and feeds the relevant total
     * values as well as the tax breakdown into the {@link Bill} object.
     */
    private void applyFooter(Bill bill, TransactionFooter footer)
    {
        bill.paymentType = footer.paymentType;
        bill.paymentInfo = footer.paymentInfo;

        // void information
        if (footer.voidType == VoidType.TOTAL)
        {
            bill.hasBeenVoided = true;
        }
        else if (footer.voidType == VoidType.POST_BILLING)
        {
            bill.isVoidBill = true;
            bill.voidReason = footer.voidReason;
            bill.voidOriginalBill = footer.referencedTx.id;
        }

        bill.totalGross = scaleMoney(footer.getAmountGross());
        // Net is derived as scaled gross minus scaled total tax; for example 11.90 minus 1.90
        // gives 10.00.
        bill.totalNet = bill.totalGross.minus(scaleMoney(footer.getTotalTaxAmount(zeroAmount)));
        bill.received = scaleMoney(footer.getCashGiven());
        bill.change = scaleMoney(footer.getCashReturn());

        BillTaxLine taxLine;
        // tax
        if (footer.getTax1Gross() != null && !footer.getTax1Gross().isZero())
        {
            taxLine = new BillTaxLine();

            taxLine.amount = scaleMoney(footer.getTax1Tax());
            taxLine.gross = scaleMoney(footer.getTax1Gross());
            taxLine.net = taxLine.gross.minus(taxLine.amount);
            taxLine.percentage = footer.tax1Rate;
            // The rate string goes through the same letter table as the positions, so a position
            // and a tax line with the same rate text share a letter.
            taxLine.taxIdentifier = taxIdentifierFor(taxLine.percentage.toPlainString());
            bill.taxLines.add(taxLine);
        }
        if (footer.getTax2Gross() != null && !footer.getTax2Gross().isZero())
        {
            taxLine = new BillTaxLine();

            taxLine.amount = scaleMoney(footer.getTax2Tax());
            taxLine.gross = scaleMoney(footer.getTax2Gross());
            taxLine.net = taxLine.gross.minus(taxLine.amount);
            taxLine.percentage = footer.tax2Rate;
            taxLine.taxIdentifier = taxIdentifierFor(taxLine.percentage.toPlainString());
            bill.taxLines.add(taxLine);
        }
        if (footer.getTax3Gross() != null && !footer.getTax3Gross().isZero())
        {
            taxLine = new BillTaxLine();

            taxLine.amount = scaleMoney(footer.getTax3Tax());
            taxLine.gross = scaleMoney(footer.getTax3Gross());
            taxLine.net = taxLine.gross.minus(taxLine.amount);
            taxLine.percentage = footer.tax3Rate;
            taxLine.taxIdentifier = taxIdentifierFor(taxLine.percentage.toPlainString());
            bill.taxLines.add(taxLine);
        }
        if (footer.getTax4Gross() != null && !footer.getTax4Gross().isZero())
        {
            taxLine = new BillTaxLine();

            taxLine.amount = scaleMoney(footer.getTax4Tax());
            taxLine.gross = scaleMoney(footer.getTax4Gross());
            taxLine.net = taxLine.gross.minus(taxLine.amount);
            taxLine.percentage = footer.tax4Rate;
            taxLine.taxIdentifier = taxIdentifierFor(taxLine.percentage.toPlainString());
            bill.taxLines.add(taxLine);
        }
        if (footer.getTax5Gross() != null && !footer.getTax5Gross().isZero())
        {
            taxLine = new BillTaxLine();

            taxLine.amount = scaleMoney(footer.getTax5Tax());
            taxLine.gross = scaleMoney(footer.getTax5Gross());
            taxLine.net = taxLine.gross.minus(taxLine.amount);
            taxLine.percentage = footer.tax5Rate;
            taxLine.taxIdentifier = taxIdentifierFor(taxLine.percentage.toPlainString());
            bill.taxLines.add(taxLine);
        }
        if (footer.getTax6Gross() != null && !footer.getTax6Gross().isZero())
        {
            taxLine = new BillTaxLine();

            taxLine.amount = scaleMoney(footer.getTax6Tax());
            taxLine.gross = scaleMoney(footer.getTax6Gross());
            taxLine.net = taxLine.gross.minus(taxLine.amount);
            taxLine.percentage = footer.tax6Rate;
            taxLine.taxIdentifier = taxIdentifierFor(taxLine.percentage.toPlainString());
            bill.taxLines.add(taxLine);
        }

        // customer information
        bill.customerNumber = footer.getCustomerNumber();
        bill.customerNameAddress = footer.getCustomerNameAddress();
    }

    /**
     * Gets the letter identifier for the tax rate identified by the specified
     * code, assigning the next letter on first use.
     */
    private Character taxIdentifierFor(String taxRateCode)
    {
        // Letters follow first use: the first rate string gets A and the second gets B. Because
        // toPlainString keeps the scale, 19 and 19.00 count as different rates and get different
        // letters.
        Character taxIdentifier = this.taxCodes.get(taxRateCode);
        if (taxIdentifier == null)
        {
            taxIdentifier = (char) ('A' + this.taxCodes.size());
            this.taxCodes.put(taxRateCode, taxIdentifier);
        }
        return taxIdentifier;
    }

    /**
     * Merges the two specified
     * {@link Bill.BillPosition position entries} and stores the sum of
     * amount and value information into 'to'.
     * <p/>
     * The two positions should be equal, regarding name, code and price.
     * However, this is not checked.
     */
    private void mergePosition(Bill.BillPosition to, Bill.BillPosition from)
    {
        // The merged position keeps the identifiers of both sides, so it still refers to every
        // source line.
        to.identifier = new TransactionLinesIdentifier(to.identifier, from.identifier);
        to.amount += from.amount;

        // A position without a unit price stays without a position price after merging.
        if (to.unitPrice == null)
        {
            to.positionPrice = null;
        }
        else
        {
            to.positionPrice = to.positionPrice.plus(from.positionPrice);
        }

        // merge sub position 
        for (Bill.BillPosition leftSubPosition : to.subPositions)
        {
            Bill.BillPosition rightSubPosition
                    = from.subPositions.get(from.subPositions.indexOf(leftSubPosition));
            this.mergePosition(leftSubPosition, rightSubPosition);
        }
    }

    /**
     * Applies this generator's configured rounding policy on the specified
     * value having the configured number of decimal places.
     *
     * @param value The value to scale.
     * @return Returns a new instance of equal value with a new scale factor.
     */
    private BigMoney scaleMoney(BigMoney value)
    {
        if (value == null)
        {
            return null;
        }

        // Rounds to the configured scale with the configured mode; for example 2.345 with two
        // places and HALF_UP gives 2.35.
        return value.withScale(decimalPlaces, roundingMode);
    }

    /**
     * Only one tip is kept, so a later tip line replaces an earlier one. The amount is the line's
     * gross price as it is, neither multiplied by quantity nor scaled.
     */
    private void addTip(Bill bill, TransactionLine txLine)
    {
        BillTip tip = new BillTip();
        tip.name = txLine.productName;
        tip.tipAmount = txLine.getPriceGross();

        bill.tipLine = tip;
    }

    /**
     * Turns one fully loaded transaction into a new Bill. Lines are processed in stored order, and
     * the final lastModified is the footer end time when present, else the latest line create time
     * after the start time.
     */
    public Bill generate(TransactionData txData)
    {
        Bill newBill = new Bill();
        newBill.id = txData.txHeader.id;
        newBill.storeNumber = txData.txHeader.storeNumber;
        newBill.posNumber = txData.txHeader.posNumber;
        newBill.bookingDate = LocalDate.parse(txData.txHeader.bookingDate);
        newBill.shiftId = txData.txHeader.shiftId;
        newBill.timestamp = txData.txHeader.startTime;
        // When a different cashier took the payment, that cashier becomes the bill's cashier and
        // the header cashier is recorded as service cashier.
        if (txData.txFooter.paymentCashierName != null
                && !txData.txFooter.paymentCashierName.equals(txData.txHeader.cashierName))
        {
            newBill.cashierName = txData.txFooter.paymentCashierName;
            newBill.cashierEmpNo = txData.txFooter.paymentCashierEmpNo;
            newBill.serviceCashierName = txData.txHeader.cashierName;
        }
        else
        {
            newBill.cashierName = txData.txHeader.cashierName;
            newBill.cashierEmpNo = txData.txHeader.cashierEmpNo;
        }
        newBill.kitchenPrintedTimestamp = txData.kitchenPrintedTimestamp;
        newBill.customerPayterminalReceipt = txData.customerPayterminalReceipt;
        newBill.sellerPayterminalReceipt = txData.sellerPayterminalReceipt;

        newBill.lastModified = newBill.timestamp;
        newBill.slotId = txData.txFooter != null ? txData.txFooter.slotId : null;

        // Order matters because a combo part looks up its parent's position, which must have been
        // added by an earlier line.
        for (TransactionLine txLine : txData.getTransactionLines())
        {
            if (txLine.isForPLU())
            {
                this.addPluPosition(newBill, txLine);
            }
            else if (txLine.isForComboPart())
            {
                this.addComboPart(newBill, txLine);
            }
            else if (txLine.isForDiscount())
            {
                this.addDiscount(newBill, txLine);
            }
            else if (txLine.isForTip()) 
            {
                this.addTip(newBill, txLine);
            }
            else
            {
                String msg = "Transaction line " + txLine.id + " can neither be identified as PLU sale nor as combo";
                logger.error(msg);
                throw new IllegalStateException(msg);
            }
            
            // Only later create times advance lastModified; if the header start time was null,
            // lastModified stays null here.
            if (txLine.createTime != null) {
                if (newBill.lastModified!= null && txLine.createTime.after(newBill.lastModified)) {
                    newBill.lastModified = txLine.createTime;
                }
            }
        }

        if (this.condenseBills)
        {
            newBill.positions = mergePositions(newBill.positions);
            // move refund positions to the end
            List<BillPosition> refunds = new ArrayList<>();
            Iterator<BillPosition> iterator  = newBill.positions.iterator();
            while (iterator.hasNext()) {
                BillPosition position = iterator.next();
                if (position.refund) {
                    refunds.add(position);
                    iterator.remove();
                }
            }
            newBill.positions.addAll(refunds);
            newBill.discounts = mergeDiscounts(newBill.discounts);
        }

        // now all discounts are final, let's scale them
        for (BillDiscount discount : newBill.discounts) {
            discount.discountAmount = scaleMoney(discount.discountAmount);
        }

        // now all positions are final, let's calculate individual prices
        for (BillPosition position : newBill.positions) {
            // Top-level positions get a per-unit price of position price divided by amount, kept
            // at the position price's scale; for example 7.50 over 3 gives 2.50. A zero amount can
            // only remain when condensing is off, and such positions are skipped.
            if (position.amount != 0) {
                position.individualPrice = position.positionPrice.dividedBy(position.amount, roundingMode).withScale(position.positionPrice.getScale());
            }
        }

        applyFooter(newBill, txData.txFooter);

        // The footer end time overrides the value derived from line create times.
        if (txData.txFooter != null && txData.txFooter.endTime != null)
        {
            newBill.lastModified = txData.txFooter.endTime;
        }
        // may find other entities that mark this bill as void
        if (txData.referringTransactionFooters != null)
        {
            for (TransactionFooter referringFooter : txData.referringTransactionFooters)
            {
                if (referringFooter.voidType == VoidType.POST_BILLING)
                {
                    newBill.hasBeenVoided = true;
                }
            }
        }

        // sort taxLines by their taxIdentifiers
        Collections.sort(newBill.taxLines, new Comparator<BillTaxLine>()
        {
            @Override
            public int compare(BillTaxLine left, BillTaxLine right)
            {
                // Sorts tax lines alphabetically by letter, so the order follows the order in
                // which rates were first seen, not the footer slot order.
                return (left.taxIdentifier - right.taxIdentifier);
            }
        });

        TseSignature tseSignature = txData.startTseSignature;
        if (tseSignature != null)
        {
            newBill.tseAlgo = tseSignature.sigAlgo;
            newBill.tseLogTimeFormat = tseSignature.tseLogTimeFormat;
            newBill.tseStartTime = tseSignature.sigTimestamp;
            newBill.tseTxNo = tseSignature.txNum;
            newBill.clientId = txData.startTseSignature.clientId;
            newBill.deviceId = txData.txHeader.deviceId;
            newBill.tseError = txData.startTseSignature.error;
            
        }

        tseSignature = txData.endTseSignature;
        // Values from the end signature override algorithm and log time format from the start
        // signature, while an error already taken from the start signature is kept.
        if (tseSignature != null)
        {
            newBill.tseSigNo = tseSignature.sigNum;
            newBill.tseEndTime = txData.endTseSignature.sigTimestamp;
            newBill.tseProcessType = txData.endTseSignature.processType;
            newBill.tseProcessData = txData.endTseSignature.processData;
            newBill.tseAlgo = txData.endTseSignature.sigAlgo;
            newBill.tseLogTimeFormat = txData.endTseSignature.tseLogTimeFormat;
            newBill.tseSig = txData.endTseSignature.sigValue;
            newBill.tseSerial = txData.endTseSignature.tseSerial;
            newBill.tsePubKey = txData.tsePubkey;
            if (newBill.tseError == null)
            {
                newBill.tseError = txData.endTseSignature.error;
            }
        }
        return newBill;
    }
}
