/*
 * Implements the bill-editing side of a point-of-sale engine on top of the transaction lines
 * stored for each bill. Each shown change to an existing bill is booked by appending lines: a void
 * line with the negated quantity that references the original, then a corrected copy, with deposit
 * lines rebalanced alongside. Most public operations check engine state, load the bill's lines
 * through the abstract loaders, build new lines with the create*Line helpers, pass them to
 * writeTransactionLines and then fire a PosEvent. State inherited from PosEngine (saleState,
 * paymentState, loyaltyState, listener, active) selects the bill being edited. The background sale
 * methods swap that state out and restore it in a finally block, while subclasses supply storage
 * through the abstract load, write and clear methods.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.pos.entity.BillSlot;
import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.PosState;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.ProductType;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract PosEngine whose subclasses supply storage: loading headers, lines and footers, writing
 * lines, clearing a bill and building kitchen tickets.
 */
public abstract class AbstractPosEngine extends PosEngine {

    private static final Logger logger = LoggerFactory.getLogger(AbstractPosEngine.class);

    /**
     * Sets the booked quantity of the identified lines to newQuantity. An increase from a positive
     * total books only the difference as one extra line. A decrease, or any change while the total
     * is negative, voids each eligible line with its children and rebooks the full new quantity.
     * Example: a total of 3 raised to 5 books a copy with quantity 2; a total of 5 lowered to 3
     * voids the line (−5) and books 3. Deposit lines are then voided and rebooked to match, and
     * the whole batch is written at once. voidType tags the void lines, so changeLineQuantity and
     * updatePositions can be told apart.
     */
    private synchronized void applyQuantityChange(TransactionLinesIdentifier linesId, int newQuantity, VoidType voidType) throws IllegalPosOperationException {
        checkActive();

        // Refused while a payment is in progress or no bill is assigned; both checks run before
        // any line is loaded.
        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot change quantity because payment is currently active!");
        }

        if (!saleState.hasAssignedBillSlot()) {
            throw new IllegalPosOperationException("Cannot change quantity because no bill is active!");
        }

        // An identifier with no ids is a no-op: nothing is loaded, written or fired.
        if (linesId.getIdCount() == 0) {
            return;
        }
        logger.info("About to change the quantity of the following transaction lines to " + newQuantity + ": " + linesId);

        // All lines of the current bill are loaded, not only the identified ones, because the
        // deposit step below also needs the bill's other lines.
        List<TransactionLine> allLines = loadTransactionLines(saleState.getBillId());
        TransactionLines tls = new TransactionLines(linesId, allLines);

        // check that we neither void a voiding line, nor void a line that has already been voided
        List<TransactionLine> getVoidedLines = new ArrayList<>();
        // Voiding lines and lines that are already voided are skipped with a warning, so this
        // method does not void a line twice; only the survivors in getVoidedLines are voided
        // below.
        for (TransactionLine txl : tls.lines) {

            if (txl.voidType != null) {
                logger.warn("tried to amountchange-void a voiding line "+txl.id+". ignoring");
                continue;
            }

            if (txl.referencedByVoidLine()) {
                logger.warn("tried to amountchange-void already voided line "+txl.id+". ignoring");
                continue;
            }

            getVoidedLines.add(txl);
        }

        // oldQuantity is taken from the whole identified group through tls, not from the filtered
        // list, and the difference is measured against it.
        int oldQuantity = tls.getQuantityTotal();
        int quantityDifference = newQuantity - oldQuantity;
        if (quantityDifference == 0) {
            logger.info("Nothing to change as required quantity is the same as current quantity.");
            return;
        }

        List<TransactionLine> newLines = new ArrayList<>();

        // A difference of zero has already returned, so this branch handles reductions and any
        // change from a negative total. Example: changing −2 to 1 gives a difference of 3, but
        // because the old total is negative the −2 lines are voided and 1 is booked.
        if (quantityDifference <= 0 || oldQuantity < 0) {
            // on a reduction or a negative booking void the existing lines and rebook the full new quantity
            for (TransactionLine refTxL : getVoidedLines) {
                TransactionLine voidedLine = createVoidOfLine(refTxL, voidType);
                newLines.add(voidedLine);
                // book void child lines
                for (TransactionLine childLine : refTxL.children) {
                    TransactionLine voidedChild = createVoidChildLine(childLine, voidType, voidedLine);
                    newLines.add(voidedChild);
                }
            }
            // After the voids the old quantity is gone, so the new line has to carry the whole
            // target rather than the difference.
            quantityDifference = newQuantity;
        }

        // generate new line for additional quantity or because void was generated above
        TransactionLine line = tls.lines.get(0);
        TransactionLine newLine = line.copy();
        newLine.id = null;
        newLine.voidType = null;
        newLine.referencedTxLine = null;
        newLine.quantity = quantityDifference;
        // The " R" suffix marks a return in the PLU name: going from a positive to a negative
        // total appends it ("Cola" becomes "Cola R"), and going from negative to positive strips
        // the last two characters only when the name ends with it. Changes that keep the sign
        // leave the name alone.
        if (oldQuantity > 0 && newQuantity < 0 && newLine.pluName != null) {
            newLine.pluName = newLine.pluName + " R";
        } else if (oldQuantity < 0 && newQuantity > 0 && newLine.pluName != null && newLine.pluName.endsWith(" R")) {
            newLine.pluName = newLine.pluName.substring(0, newLine.pluName.length() - 2);
        }
        newLines.add(newLine);
        if (line.hasChildren()) {
            // The divisor is the template line's own quantity, not the group total, so child
            // quantities are scaled per unit of that one line.
            int oldLinequantity = line.quantity;
            List<TransactionLine> modChildLines = new ArrayList<>();
            for (TransactionLine child : line.children) {
                int oldChildQuantity = child.quantity;
                // Child quantities scale per parent unit, multiplying before dividing in int
                // arithmetic: a child of 4 on a parent of 2 with a difference of 3 gives 4 * 3 / 2
                // = 6. A template quantity of 0 would throw ArithmeticException.
                int newChildQuantity = oldChildQuantity * quantityDifference / oldLinequantity;
                TransactionLine newChildLine = child.copy();
                newChildLine.quantity = newChildQuantity;
                newChildLine.parentTxLine = newLine;
                modChildLines.add(newChildLine);
            }
            // taxCalculator.splitPartPrices receives the new parent together with its scaled child
            // copies before those children join the batch.
            taxCalculator.splitPartPrices(newLine, modChildLines);
            newLines.addAll(modChildLines);
        }

        // see if there is a deposit
        // first, get all depos
        Set<String> depoNnumbers = new LinkedHashSet<>();
        // Deposit PLU numbers are collected from the template's product and from the product of
        // each of its child lines. The LinkedHashSet drops duplicates, so each deposit is
        // rebalanced once, in the order found. If the template's PLU or product is not found, no
        // deposit is handled.
        final PLU origPlu = configManager.findPluByCode(line.pluNumber);
        if (origPlu != null) {
            final Product origProduct = origPlu.product;
            if (origProduct != null) {
                final PLU origPluDeposit = origProduct.depositPlu;
                if (origPluDeposit != null) {
                    depoNnumbers.add(origPluDeposit.number);
                }
                for (TransactionLine cl : line.children) {
                    final Product depositProduct = configManager.findProduct(cl.productId);
                    final PLU childDeposit = depositProduct.depositPlu;
                    if (childDeposit != null) {
                        depoNnumbers.add(childDeposit.number);
                    }
                }
            }
        }

        // Deposits are rebalanced over the bill as it will look after this batch, meaning the
        // existing lines plus the new ones. Each voidable line that is itself one of the collected
        // deposit PLUs is voided. The quantity of each voidable line whose product carries such a
        // deposit is counted, and one fresh deposit line per number is booked with that count.
        // Example: with voidable lines Cola 3, the new Cola 2 (both with deposit D) and D 3, the D
        // 3 line is voided and D 5 is booked.
        if (!depoNnumbers.isEmpty()) {
            // now, get existing lines

            CounterMap<String> voidedDepositsAmount = new CounterMap<>();
            List<TransactionLine> allNewlines = new ArrayList<>();
            allNewlines.addAll(allLines);
            allNewlines.addAll(newLines);
            // Header and footer are null because this TransactionData is only used to pick the
            // voidable lines out of the combined list.
            TransactionData td2 = new TransactionData(null, allNewlines, null);

            for (TransactionLine elineLine : td2.getVoidableTransactionLines()) {
                if (elineLine.isForPLU() && depoNnumbers.contains(elineLine.pluNumber)) {
                    TransactionLine voidedLine = createVoidOfLine(elineLine, voidType);
                    newLines.add(voidedLine);
                }

                String thisPLUDepositNumber = null;

                // PLU lines take the deposit of their PLU's product and combo part lines the
                // deposit of their own product; other lines add nothing to the count.
                if (elineLine.isForPLU()) {
                    final PLU plu = configManager.findPluByCode(elineLine.pluNumber);
                    if (plu != null) {
                        final PLU depositPlu = plu.product.depositPlu;
                        if (depositPlu != null) {
                            thisPLUDepositNumber = depositPlu.number;
                        }
                    }
                } else {
                    if (elineLine.isForComboPart()) {
                        final Product depositProduct = configManager.findProduct(elineLine.productId);
                        final PLU childDeposit = depositProduct.depositPlu;
                        if (childDeposit != null) {
                            thisPLUDepositNumber = childDeposit.number;
                        }
                    }
                }
                if (thisPLUDepositNumber != null && depoNnumbers.contains(thisPLUDepositNumber)) {
                    voidedDepositsAmount.add(thisPLUDepositNumber, elineLine.quantity);
                }
            }

            // now for each deposit that has been partially/fully voided, readd it to the new booking
            for (String depositNumber : depoNnumbers) {
                int thisOldDepositsCount = voidedDepositsAmount.getCount(depositNumber);
                final PLU plu = configManager.findPluByCode(depositNumber);
                if (plu != null) {
                    // The rebooked deposit uses the template line's header and the group's sales
                    // type, with no amount, note or course.
                    final TransactionLine newLineDeposit = createPluLine(plu, tls.salesType, line.tx, thisOldDepositsCount, null, null, null);
                    newLines.add(newLineDeposit);
                }
            }
        }

        // Passing false and a null header writes only lines; each new line already carries its
        // header in its tx field.
        writeTransactionLines(false, null, newLines);

        logger.info("Successfully changed the quantity of the booked PLU "+tls.pluNumber+" from " + oldQuantity + " to " + newQuantity + "! Created " + newLines.size() + " new transaction lines!");

        fireEvent(
                new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.QUANTITY_CHANGED)
        );
    }

    /**
     * Voids the eligible identified lines with their children, together with their deposits. The
     * deposit quantity to remove is summed per deposit number from each voided line and its
     * children. Each existing voidable deposit line with such a number is voided, and any surplus
     * is rebooked. Example: Cola 2 and Fanta 1 share deposit D, booked as one line D 3; voiding
     * Cola voids D 3 and rebooks D 1. Before writing, each eligible line must be referenced by one
     * of the new voids, otherwise IllegalStateException is thrown and nothing is written.
     */
    private synchronized void voidLines(TransactionLinesIdentifier linesId, VoidType voidType) throws IllegalPosOperationException {
        checkActive();

        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot void individual lines because payment is currently active!");
        }

        if (!saleState.hasAssignedBillSlot()) {
            throw new IllegalPosOperationException("Cannot void individual lines because no bill is active!");
        }

        if (linesId.getIdCount() == 0) {
            return;
        }

        logger.info("About to void the following transaction lines: " + linesId);

        List<TransactionLine> allLines = loadTransactionLines(saleState.getBillId());
        TransactionLines tls = new TransactionLines(linesId, allLines);

        List<TransactionLine> getVoidedLines = new ArrayList<>();
        for (TransactionLine txl : tls.lines) {

            if (txl.voidType != null) {
                logger.warn("tried to line-void a voiding line " + txl.id + ". ignoring");
                continue;
            }

            if (txl.referencedByVoidLine()) {
                logger.warn("tried to line-void already voided line " + txl.id + ". ignoring");
                continue;
            }

            getVoidedLines.add(txl);

        }

        List<TransactionLine> newLines = new ArrayList<>();

        CounterMap<String> depositsToVoid = new CounterMap<>();

        for (TransactionLine refTxL : getVoidedLines) {
            final TransactionLine voidedLine = createVoidOfLine(refTxL, voidType);
            newLines.add(voidedLine);
            // book void child lines
            for (TransactionLine childLine : refTxL.children) {
                TransactionLine voidedChild = createVoidChildLine(childLine, voidType, voidedLine);
                newLines.add(voidedChild);
            }

            // The deposit lookup goes through the voided line's PLU number; a line whose PLU is
            // not found is voided without touching deposits.
            final PLU plu = configManager.findPluByCode(refTxL.pluNumber);
            if (plu != null) {
                final Product product = plu.product;
                if (product != null) {
                    if (product.depositPlu != null) {
                        depositsToVoid.add(product.depositPlu.number, refTxL.quantity);
                    }
                    for (TransactionLine child: refTxL.children) {
                        final Product childProduct = configManager.findProduct(child.productId);
                        if (childProduct.depositPlu != null) {
                            depositsToVoid.add(childProduct.depositPlu.number, child.quantity);
                        }
                    }
                }
            }

        }

        // if one of the voided lines contained a deposit, then try and void the deposit as well (but at most the same quantity)
        CounterMap<String> alreadyVoidedDepositAmount = new CounterMap<>();
        // Only the lines loaded before this call are scanned, so the void lines just built are not
        // counted as deposits.
        TransactionData td = new TransactionData(null, allLines, null);
        for (TransactionLine linesAlreadyBooked : td.getVoidableTransactionLines()) {
            if (linesAlreadyBooked.isForPLU() && depositsToVoid.containsKey(linesAlreadyBooked.pluNumber)) {
                TransactionLine voidedDeposit = createVoidOfLine(linesAlreadyBooked, voidType);
                newLines.add(voidedDeposit);
                alreadyVoidedDepositAmount.add(linesAlreadyBooked.pluNumber, linesAlreadyBooked.quantity);
            }
        }
        for (String depositNumber : depositsToVoid.keys()) {

            // Surplus is the deposit quantity just voided minus the quantity owed by the voided
            // lines, and it is rebooked only when positive. With D 3 voided and 2 owed, 1 is
            // rebooked; with 2 voided and 3 owed, nothing is rebooked.
            int depositsToCreate = alreadyVoidedDepositAmount.getCount(depositNumber) - depositsToVoid.getCount(depositNumber);
            if (depositsToCreate > 0) {
                final PLU plu = configManager.findPluByCode(depositNumber);
                final TransactionLine newDeposit = createPluLine(plu, tls.salesType, tls.header, depositsToCreate, null, null, null);
                newLines.add(newDeposit);
            }
        }


        // verify that every line to be voided is referenced by one of the new void lines
        Set<Long> referencedTxLineIds = new HashSet<>();
        for (TransactionLine txl : newLines) {
            TransactionLine refLine = txl.referencedTxLine;
            if (refLine != null) {
                referencedTxLineIds.add(refLine.id);
            }
        }
        Set<Long> allTlsLinesIds = new HashSet<>();
        for (TransactionLine txl: getVoidedLines) {
            allTlsLinesIds.add(txl.id);
        }
        // Once every id referenced by a new line is removed, any id left names an eligible line
        // that received no void.
        allTlsLinesIds.removeAll(referencedTxLineIds);
        if (!allTlsLinesIds.isEmpty()) {
            throw new IllegalStateException("Should have voided the lines " + linesId + " but did not void the lines " + allTlsLinesIds + "!");
        }

        writeTransactionLines(false, null, newLines);

        logger.info("Successfully voided the transaction lines: " + linesId + ". Created " + newLines.size() + " new transaction lines!");

        fireEvent(
                new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.LINES_VOIDED)
        );
    }

    /**
     * Picks the sales type for a PLU when the caller gave none. ALWAYS_* and DEFAULT_* settings
     * map straight to in-house or take-away. POS_DEFAULT uses the engine default, unless the
     * selected slot lies on a table listed in the device parameter posEngine.takeAwayTables, which
     * forces take-away. Any other setting throws, because such a PLU needs an explicit sales type.
     */
    @Override
    public synchronized SalesType determineSalesType(PLU plu) throws IllegalPosOperationException {
        SalesType salesType;
        switch (plu.salesTypeSetting) {
            case POS_DEFAULT:
                List<Long> takeAwayTables = configManager.getDeviceConfiguration().specialParamLongs("posEngine.takeAwayTables");
                // The table is the slot index divided by 10 with the remainder dropped, so slot
                // 123 gives table 12. It is computed before hasSelectedSlot is checked, but it is
                // only used when a slot is selected.
                Long currentTable = getCurrentSlotIndex() / 10L;
                if (takeAwayTables != null && !takeAwayTables.isEmpty() && hasSelectedSlot() && takeAwayTables.contains(currentTable)) {
                    salesType = SalesType.TAKE_AWAY;
                    logger.info("sale plu=" + plu.number + " on table=" + currentTable + " overriden to take-away");
                } else {
                    salesType = engineConfiguration.defaultSalesType;
                }
                break;
            case DEFAULT_IN_HOUSE:
            case ALWAYS_IN_HOUSE:
                salesType = SalesType.IN_HOUSE;
                break;
            case DEFAULT_TAKE_AWAY:
            case ALWAYS_TAKE_AWAY:
                salesType = SalesType.TAKE_AWAY;
                break;
            default:
                throw new IllegalPosOperationException("PLU " + plu.number + " has sales type setting " + plu.salesTypeSetting + " and therefore expects explicit sale type!");
        }
        return salesType;
    }

    /**
     * Goes through the same path as any line void, tagged VoidType.LINE.
     */
    @Override
    public synchronized void removeTransactionLines(TransactionLinesIdentifier linesId) throws IllegalPosOperationException {
        voidLines(linesId, VoidType.LINE);
    }

    /**
     * Books a PLU with its fixed parts and the given assortment choices into the current bill, or
     * into a new bill when the slot has none. Returns the reloaded bill and fires no event.
     */
    @Override
    public Bill createBill(SalesType selectedSalesType, PLU plu, int quantity, String selectedNote, List<AssortmentChoice> assortmentChoices) {
        boolean newTx = false;
        Long billId = saleState.getBillId();
        if (billId == null) {
            newTx = true;
        }

        // billId.longValue() is reached only when billId is non-null, because newTx is true
        // exactly when it is null.
        TransactionHeader tx = (newTx ? createTransactionHeader() : loadTransactionHeader(billId.longValue()));

        final TransactionLine plusale = createPluLine(plu, selectedSalesType, tx, quantity, null, selectedNote, plu.product.courseDefault);
        List<TransactionLine> allLines = new ArrayList<>();
        allLines.add(plusale);
        List<TransactionLine> childLines = new ArrayList<>();
        for (ProductPart pp : plu.product.parts) {
            if (pp.type == ProductPart.ProductPartType.PRODUCT) {
                // Quantity times the part amount is cast to int, which truncates: quantity 3 with
                // amount 0.5 gives 1.5, booked as 1.
                int posquantity = (int) (quantity * pp.amount);
                TransactionLine productLine = createChildLine(tx, plusale, pp.product, posquantity, null);
                childLines.add(productLine);
            }
        }
        for (AssortmentChoice ac : assortmentChoices) {
            // Each assortment choice is booked once with quantity 1 and its own price, whatever
            // the quantity argument is.
            TransactionLine productLine = createChildLine(tx, plusale, ac.getProduct(), 1, ac.getPrice());
            childLines.add(productLine);
        }
        taxCalculator.splitPartPrices(plusale, childLines);
        allLines.addAll(childLines);
        // Deposits are added after the children, so deposits carried by part products are counted
        // too.
        addDepositLines(tx, selectedSalesType, allLines);

        writeTransactionLines(newTx, tx, allLines);
        // Only a new bill is assigned to the selected slot, and only after the write, since tx.id
        // is read from the written header.
        if (newTx) {
            assignBillToCurrentSlot(tx.id);
        }
        return loadBill(tx.id);
    }

    /**
     * Gives the selected slot an empty bill, written like the header of createBill, so a slot
     * without a bill can be handled like one that has a bill (the table plan voids it next). A
     * slot that already holds a bill is left as it is.
     */
    @Override
    public synchronized void openBill() throws IllegalPosOperationException {
        checkActive();

        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot open a bill as payment is currently active!");
        }

        if (!hasSelectedSlot()) {
            throw new IllegalPosOperationException("Cannot open a bill as no slot is selected!");
        }

        // A slot that already holds a bill returns without writing anything or firing an event.
        if (saleState.hasAssignedBillSlot()) {
            return;
        }

        TransactionHeader tx = createTransactionHeader();
        // The header is written with an empty line list, which gives the slot a bill id before any
        // sale.
        writeTransactionLines(true, tx, Collections.<TransactionLine>emptyList());
        assignBillToCurrentSlot(tx.id);
        logger.info("Opened empty bill#" + tx.id + " in slot " + getCurrentSlotIndex());
        // A SlotSwitchedEvent is fired here, not a BillChangedEvent.
        fireEvent(new PosEvent.SlotSwitchedEvent(nextSequenceNumber(), getCurrentBill()));
    }

    /**
     * Records a key/data pair as a zero-priced comment line on the current bill, opening a new
     * bill for the slot if it has none. Throws when no default tax is configured, before anything
     * is written.
     */
    @Override
    public Bill findBillByKey(String keyString, String dataString)
            throws IllegalPosOperationException {
        boolean newTx = false;
        Long billId = saleState.getBillId();
        if (billId == null) {
            newTx = true;
        }

        TransactionHeader tx = (newTx ? createTransactionHeader() : loadTransactionHeader(billId.longValue()));

        final TransactionLine commentLine = createCommentLine(keyString, dataString, tx);
        List<TransactionLine> allLines = new ArrayList<>();
        allLines.add(commentLine);

        logger.info("writeTransactionLines("+newTx+", "+tx.id+", "+allLines+");");
        writeTransactionLines(newTx, tx, allLines);
        if (newTx) {
            assignBillToCurrentSlot(tx.id);
        }
        return loadBill(tx.id);
    }

    /**
     * Logs the active cashier on or off; with no active cashier nothing is written.
     */
    @Override
    public void setCashierLoggedOn(boolean loggedOn) {
        postCashierLogonOff(loggedOn, getActiveCashier());
    }

    /**
     * Writes a complete LOGON or LOGOFF transaction that has no lines. The header is filled from
     * the device configuration and the current control data (booking date, shift) and written
     * first. A footer with noLines 0 then closes it; the footer takes tx.id, so the header write
     * must come first. A null cashier only logs a warning.
     */
    @Override
    public void postCashierLogonOff(boolean posLoggedOn, Cashier cashier) {
        if (cashier == null) {
            logger.warn("writeLogonoffTransaction but not activeSlotCashier!");
            return;
        }

        PosControlData posControlData = controlDataDao.getPosControlData();

        DeviceConfiguration deviceConfig = configManager.getDeviceConfiguration();

        TransactionHeader tx = new TransactionHeader();
        tx.posVersion = deviceConfig.softwareVersion;
        tx.deviceId = deviceConfig.deviceId;
        tx.deviceDescription = deviceConfig.deviceDescription;
        tx.storeNumber = deviceConfig.pos.store.number;
        tx.posNumber = deviceConfig.pos.posNumber;
        tx.type = (posLoggedOn ? TransactionType.LOGON : TransactionType.LOGOFF);
        tx.startTime = new Date();
        tx.cashierEmpNo = cashier.empNo;
        tx.cashierName = cashier.name;
        tx.bookingDate = posControlData.bookingDate.toString();
        tx.shiftId = posControlData.shiftId;
        writeTransactionLines(true, tx, Collections.<TransactionLine>emptyList());

        TransactionFooter tf = new TransactionFooter();
        tf.id = tx.id;
        tf.noLines = 0;
        tf.endTime = new Date();
        saveLinesAndFooter(Collections.<TransactionLine>emptyList(), tf);

        logger.warn("writeLogonoffTransaction "+tx.type+" cashier "+tx.cashierEmpNo+" tx="+tx.id);
    }

    /**
     * A completed combo is booked once, without a note.
     */
    @Override
    protected Bill finishComboBill() throws IllegalPosOperationException {
        return createComboBill(1, null);
    }

    /**
     * Builds, without writing, the void-and-rebook batch for a change of sales type and optional
     * course. Eligible lines are voided first with SALES_TYPE_CHANGE, then each is copied with its
     * children. Without singlePiece, each copy gets the new sales type, course and tax rates. With
     * singlePiece only one piece of the first eligible line changes: quantity 3 becomes a void of
     * −3, a copy of 1 with the new type, and a rest line of 2 unchanged. Later eligible lines are
     * rebooked unchanged.
     */
    protected List<TransactionLine> buildSalesTypeLines(final List<TransactionLine> tls, final boolean singlePiece, final SalesType selectedSalesType, final Integer selectedCourse) throws IllegalPosOperationException {
        List<TransactionLine> newLines = new ArrayList<TransactionLine>();

        // check that we neither void a voiding line, nor void a line that has already been voided
        List<TransactionLine> getVoidedLines = new ArrayList<>();
        for (TransactionLine txl : tls) {

            if (txl.voidType != null) {
                logger.warn("tried to salestype-void a voiding line "+txl.id+". ignoring");
                continue;
            }

            if (txl.referencedByVoidLine()) {
                logger.warn("tried to salestype-void already voided line "+txl.id+". ignoring");
                continue;
            }

            getVoidedLines.add(txl);
        }

        // start with void
        for (TransactionLine refTxL : getVoidedLines) {
            TransactionLine voidLine = createVoidOfLine(refTxL, VoidType.SALES_TYPE_CHANGE);
            newLines.add(voidLine);
            // book void child lines
            for (TransactionLine childLine : refTxL.children) {
                TransactionLine voidChild = createVoidChildLine(childLine, VoidType.SALES_TYPE_CHANGE, voidLine);
                newLines.add(voidChild);
            }
        }

        boolean pieceRest = false;
        for (TransactionLine line : getVoidedLines) {
            TransactionLine txChange = line.copy();
            newLines.add(txChange);
            List<TransactionLine> children = new ArrayList<TransactionLine>();
            if (line.hasChildren()) {
                children = line.copyChildLines(txChange);
                newLines.addAll(children);
            }
            if (singlePiece) {
                // In single-piece mode this check runs for every eligible line, even after the
                // first has been split, so any line below 1 throws and the whole batch is dropped.
                int saleQuantity = line.quantity; // for SINGLE_QUANTITY, only consider non-void non-prev-void quantities!
                if (saleQuantity < 1) {
                    throw new IllegalPosOperationException("cannot single quantity change <1 quantity");
                }

                if (pieceRest == false) {
                    if (saleQuantity == 1) {
                        txChange.salesType = selectedSalesType;
                        if (selectedCourse != null) {
                            txChange.course = selectedCourse;
                        }
                        // Only lines that already have a tax rate get it recomputed. createPluLine
                        // sets a rate only for plain PLUs, so a combo parent keeps null and its
                        // tax sits on its children. Those children are re-rated for the new sales
                        // type below, and then their part prices are split again.
                        if (txChange.taxRate != null) {
                            txChange.taxRate = taxCalculator.getTaxRate(configManager.findTax(line.taxName), selectedSalesType);
                        }
                        if (!children.isEmpty()) {
                            for (TransactionLine childLine : children) {
                                childLine.taxRate = taxCalculator.getTaxRate(configManager.findTax(childLine.taxName), selectedSalesType);
                            }
                            taxCalculator.splitPartPrices(txChange, children);
                        }
                    } else {
                        // resplit `line` if quantity is above one -> keep quantity in separate

                        txChange.salesType = selectedSalesType;
                        if (selectedCourse != null) {
                            txChange.course = selectedCourse;
                        }
                        txChange.quantity = 1;
                        if (txChange.taxRate != null) {
                            txChange.taxRate = taxCalculator.getTaxRate(configManager.findTax(line.taxName), selectedSalesType);
                        }
                        if (!children.isEmpty()) {
                            for (TransactionLine childLine : children) {
                                childLine.taxRate = taxCalculator.getTaxRate(configManager.findTax(childLine.taxName), selectedSalesType);
                            }
                            taxCalculator.splitPartPrices(txChange, children);
                        }

                        // The rest line is a copy of the original with quantity reduced by one; it
                        // keeps the old sales type, course and tax rates, and its copied children
                        // get their part prices split again.
                        TransactionLine txRestLine = line.copy();
                        txRestLine.quantity = line.quantity - 1;
                        newLines.add(txRestLine);
                        if (line.hasChildren()) {
                            List<TransactionLine> restChildren = line.copyChildLines(txRestLine);
                            taxCalculator.splitPartPrices(txRestLine, restChildren);
                            newLines.addAll(restChildren);
                        }
                    }
                    // Set after the first eligible line so that only one piece is changed per
                    // call.
                    pieceRest = true;
                }
            } else {
                txChange.salesType = selectedSalesType;
                if (selectedCourse != null) {
                    txChange.course = selectedCourse;
                }
                if (txChange.taxRate != null) {
                    txChange.taxRate = taxCalculator.getTaxRate(configManager.findTax(line.taxName), selectedSalesType);
                }
                if (!children.isEmpty()) {
                    for (TransactionLine childLine : children) {
                        childLine.taxRate = taxCalculator.getTaxRate(configManager.findTax(childLine.taxName), selectedSalesType);
                    }
                    taxCalculator.splitPartPrices(txChange, children);
                }
            }
        }
        return newLines;
    }

    /**
     * Builds a child line for a combo part. The tax rate is looked up from the part product's tax
     * for the parent's sales type, so the parent's salesType must already be set. The price may be
     * null, as it is for fixed parts; callers then pass the children to
     * taxCalculator.splitPartPrices.
     */
    protected TransactionLine createChildLine(TransactionHeader tx, TransactionLine parentLine, Product part, int amount,
            BigMoney price) {

        TransactionLine productLine = new TransactionLine();
        productLine.tx = tx;
        productLine.createTime = new Date();
        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            productLine.cashierName = cashier.name;
            productLine.cashierEmpNo = cashier.empNo;
        }
        productLine.parentTxLine = parentLine;
        productLine.productId = part.id;
        productLine.productName = part.name;
        productLine.setPriceGross(price);
        Tax tax = part.tax;
        productLine.taxName = tax.name;
        productLine.taxRate = taxCalculator.getTaxRate(tax, parentLine.salesType);
        productLine.quantity = amount;
        return productLine;
    }

    /**
     * Builds the void of a child line: negated quantity, a reference to the original child, the
     * parent set to the parent's void line, and the four part price fields copied so the void
     * carries the same part amounts as the original. Unlike createVoidOfLine, it copies no PLU
     * fields, deposit name, sales type, course or note.
     */
    protected TransactionLine createVoidChildLine(final TransactionLine origLine, final VoidType voidType, final TransactionLine parentVoidLine) {
        TransactionLine voidedLine = new TransactionLine();

        // copy all immutable data from orig line
        voidedLine.tx = origLine.tx;
        voidedLine.createTime = new Date();
        final Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            voidedLine.cashierName = cashier.name;
            voidedLine.cashierEmpNo = cashier.empNo;
        }
        voidedLine.setPriceGross(origLine.getPriceGross());
        voidedLine.taxName = origLine.taxName;
        voidedLine.taxRate = origLine.taxRate;
        voidedLine.discountName = origLine.discountName;
        voidedLine.cashFlowName = origLine.cashFlowName;

        // set deltas and newly determined data for voiding
        voidedLine.quantity = -origLine.quantity;
        voidedLine.voidType = voidType;
        voidedLine.referencedTxLine = origLine;
        voidedLine.productId = origLine.productId;
        voidedLine.productName = origLine.productName;
        voidedLine.parentTxLine = parentVoidLine;

        voidedLine.setPartTaxBasePrice(origLine.getPartTaxBasePrice());
        voidedLine.setPartPriceGross(origLine.getPartPriceGross());
        voidedLine.setPartPriceNet(origLine.getPartPriceNet());
        voidedLine.setPartPriceTax(origLine.getPartPriceTax());

        return voidedLine;
    }

    /**
     * The comment line has quantity 1, an empty PLU number, TAKE_AWAY, the key as its name and the
     * data as its note. Its price is the engine's zero and its tax rate is 0 whatever rate the
     * default tax has; only the default tax's name is recorded. A missing default tax throws.
     */
    protected TransactionLine createCommentLine(String keyString, String dataString, TransactionHeader tx) throws IllegalPosOperationException {

        TransactionLine commentLine = new TransactionLine();
        commentLine.tx = tx;
        commentLine.createTime = new Date();
        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            commentLine.cashierName = cashier.name;
            commentLine.cashierEmpNo = cashier.empNo;
        }
        commentLine.pluName = keyString;
        commentLine.pluNumber = "";
        commentLine.salesType = SalesType.TAKE_AWAY;
        commentLine.note = dataString;
        commentLine.quantity = 1;
        Tax commentTax = configManager.getDefaultTax();
        if (commentTax == null) {
            throw new IllegalPosOperationException("no zero tax configured but needed for comment booking");
        }
        commentLine.taxName = commentTax.name;
        commentLine.taxRate = BigDecimal.ZERO;
        commentLine.setPriceGross(configManager.getPosEngineConfiguration().zero());
        return commentLine;
    }

    /**
     * Builds a void of refTxL with the same fields as createVoidOfLine except course and note,
     * which stay unset.
     */
    protected TransactionLine createVoidLine(TransactionLine refTxL, VoidType voidType) {
        TransactionLine voidedLine = new TransactionLine();

        voidedLine.tx = refTxL.tx;
        voidedLine.createTime = new Date();
        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            voidedLine.cashierName = cashier.name;
            voidedLine.cashierEmpNo = cashier.empNo;
        }
        voidedLine.setPriceGross(refTxL.getPriceGross());
        voidedLine.taxName = refTxL.taxName;
        voidedLine.taxRate = refTxL.taxRate;
        voidedLine.discountName = refTxL.discountName;
        voidedLine.depositName = refTxL.depositName;
        voidedLine.cashFlowName = refTxL.cashFlowName;

        voidedLine.quantity = -refTxL.quantity;
        voidedLine.voidType = voidType;
        voidedLine.referencedTxLine = refTxL;
        voidedLine.pluName = refTxL.pluName;
        voidedLine.pluNumber = refTxL.pluNumber;
        voidedLine.productId = refTxL.productId;
        voidedLine.productName = refTxL.productName;

        voidedLine.fractionInput = refTxL.fractionInput;
        voidedLine.fractionBaseUnit = refTxL.fractionBaseUnit;
        voidedLine.fractionInputUnit = refTxL.fractionInputUnit;
        voidedLine.fractionMultiplier = refTxL.fractionMultiplier;

        voidedLine.salesType = refTxL.salesType;
        return voidedLine;
    }

    /**
     * Builds an unsaved PLU line. The price depends on how the PLU is measured. In pieces, it is
     * the PLU's own price. In money, the entered amount becomes the price, negated when the
     * multiplier is negative, and is added to the engine's zero so its scale is kept. Otherwise
     * the PLU price is scaled by amount/multiplier: price 12.00, multiplier 1000 and amount 250
     * give 12.00 × 0.25 = 3.00. The product type decides whether the line gets a deposit name, a
     * discount name or a cash flow name.
     */
    protected TransactionLine createPluLine(PLU plu, SalesType selectedSalesType, TransactionHeader tx, int quantity, BigDecimal selectedAmount, String selectedNote, Integer course) {
        TransactionLine pluline = new TransactionLine();
        pluline.tx = tx;
        pluline.createTime = new Date();
        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            pluline.cashierName = cashier.name;
            pluline.cashierEmpNo = cashier.empNo;
        }
        pluline.pluName = plu.name;
        pluline.pluNumber = plu.number;
        pluline.salesType = selectedSalesType;
        pluline.note = selectedNote;
        pluline.course = course;
        if (plu.isMeasuredInPieces()) {
            pluline.setPriceGross(plu.getPriceGross());
        } else if (plu.isMeasuredInMoney()) {
            if (plu.fractionMultiplier != null && plu.fractionMultiplier < 0) { // a negative multiplier books the amount as negative price
                pluline.setPriceGross(configManager.getPosEngineConfiguration().zero().minusRetainScale(selectedAmount, taxCalculator.getRoundingMode()));
            } else {
                pluline.setPriceGross(configManager.getPosEngineConfiguration().zero().plusRetainScale(selectedAmount, taxCalculator.getRoundingMode()));
            }
            pluline.fractionInput = selectedAmount;
        } else {
            // MathContext.DECIMAL64 keeps the division from throwing on a quotient with no exact
            // decimal form, such as 1/3.
            final BigDecimal measuredBaseAmount = selectedAmount.divide(BigDecimal.valueOf(plu.fractionMultiplier), MathContext.DECIMAL64);
            pluline.setPriceGross(plu.getPriceGross().multiplyRetainScale(measuredBaseAmount, taxCalculator.getRoundingMode()));
            pluline.fractionInput = selectedAmount;
        }
        pluline.fractionBaseUnit = plu.fractionBaseUnit;
        pluline.fractionInputUnit = plu.fractionInputUnit;
        pluline.fractionMultiplier = plu.fractionMultiplier;
        // Tax is set only for plain PLUs; a combo line keeps no tax name or rate of its own.
        if (plu.product.isPlainPlu()) {
            Tax tax = plu.product.tax;
            pluline.taxName = tax.name;
            pluline.taxRate = taxCalculator.getTaxRate(tax, selectedSalesType);
        }
        pluline.quantity = quantity;
        Product programmedProduct = plu.product;
        ProductType productType = programmedProduct.type;
        if (productType == ProductType.DEPOSIT) {
            pluline.depositName = programmedProduct.name;
        } else if (productType == ProductType.DISCOUNT) {
            pluline.discountName = programmedProduct.name;
        } else if (productType != null && productType != ProductType.REGULAR && productType != ProductType.NODISCOUNT) {
            pluline.cashFlowName = productType.name();
        }
        return pluline;
    }

    @Override
    protected abstract void clearBillLines(long id) throws VoidFailedException;

    /**
     * Runs a caller-supplied operation against a bill other than the one the cashier has open. It
     * first chooses the target bill and slot, then saves the sale, payment and loyalty state,
     * listener, active flag and control-data cashier. A temporary SaleState on the target slot is
     * installed and the operation runs, with everything restored in finally, also when the
     * operation fails. After the restore, a kitchen ticket is printed on a new thread and an event
     * is fired for either the current bill or the background bill.
     */
    @Override
    public synchronized Bill executeExternalOperation(final Bill toBill, final Integer postSlot, final ExternalPosEngingeOperation posEngineOperation, String actingCashier) throws IllegalPosOperationException {
        Bill activeBill = toBill;

        // A postSlot that already holds a bill overrides toBill.
        if (postSlot != null && getBillSlots().get(postSlot).getBillId() != null) {
            activeBill = loadBill(getBillSlots().get(postSlot).getBillId());
        }
        // Closed bills (those with a payment type) and voided bills are not written to; the
        // operation goes to a new bill instead.
        if (activeBill != null && activeBill.paymentType != null) {
            logger.info("performBackgroundPosOperation ignoring closed toBill="+activeBill);
            activeBill = null;
        }
        if (activeBill != null && activeBill.hasBeenVoided) {
            logger.info("performBackgroundPosOperation ignoring voided toBill="+activeBill);
            activeBill = null;
        }

        // Refused when the target is the bill the cashier has in payment.
        if (activeBill != null && saleState != null && saleState.getBillId() != null &&
                saleState.getBillId().longValue() == activeBill.id && paymentState != null) {
            throw new IllegalPosOperationException(
                    "performBackgroundPosOperation attempted concurrently to Bill#"+activeBill.id+" which is currently in payment");
        }

        logger.info("performBackgroundPosOperation to " + (activeBill == null ? "new bill" : "bill#" + activeBill));

        PosControlData posControlData = controlDataDao.getPosControlData();

        if (PosState.OPEN!= posControlData.posState) {
            throw new IllegalPosOperationException(
                    "background sale attempted in POS state="+posControlData.posState);
        }

        if (!isPosModeOneOf(
                PosMode.SingleCashierBistro, PosMode.MultiCashierBistro,
                PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,PosMode.RestaurantMaster)) {
            throw new IllegalPosOperationException(
                    "background sale currently only supported in table service modes");
        }

        boolean engineWasActive = active;
        SaleState priorSaleState = saleState;
        PaymentState priorPaymentState = paymentState;
        LoyaltyState priorLoyaltyState = loyaltyState;
        String priorCashierEmpNo = posControlData.cashierEmpNo;
        PosEngineListener priorListener = listener;
        Bill bill = null;
        Integer bgSlot = null;

        // Slot choice: the slot of the target bill; otherwise postSlot if it is free; otherwise
        // the first free slot from postSlot onward, or any free slot.
        if (activeBill != null) {
            bgSlot = findSlotIndexOfBill(activeBill.id);
        } else if (postSlot != null && !isSlotOccupied(postSlot)) {
            bgSlot = postSlot;
        }

        if (bgSlot == null) {
            if (postSlot != null) {
                bgSlot = findFreeSlotFrom(postSlot);
            } else {
                bgSlot = findFreeSlot();
            }
        }

        try {
            active = true;
            saleState = new SaleState(getBillSlots().get(bgSlot));
            paymentState = null;
            loyaltyState = null;
            // Payment and loyalty state are cleared and the listener is detached for the
            // operation; the finally block puts the saved ones back.
            listener = null;

            // The acting cashier is written to the control data and the slot and persisted, so
            // lines created during the operation use that cashier; the finally block persists the
            // previous value again.
            posControlData.cashierEmpNo = actingCashier;
            if (isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
                saleState.setArticleText(actingCashier);
            }
            saleState.getBillSlot().setCashierEmpNo(posControlData.cashierEmpNo);
            controlDataDao.updatePosControlData(posControlData);

            // A new bill gets an empty header and is assigned to the temporary slot before the
            // operation runs, so the operation finds a bill in its sale state.
            if (activeBill == null) {
                TransactionHeader tx = createTransactionHeader();
                writeTransactionLines(true, tx, Collections.<TransactionLine>emptyList());
                saleState.getBillSlot().assign(tx.id);
                logger.info("slot#" + saleState.getBillSlot() + " assigned to bill#" + saleState.getBillSlot().getBillId());
            }

            try {
                // Any exception from the operation is logged and rethrown as
                // IllegalPosOperationException, and a null result also throws; in both cases the
                // finally block restores state.
                bill = posEngineOperation.run();
            } catch (Exception e) {
                logger.error("failed to execute PosE background operation", e);
                throw new IllegalPosOperationException("failed to execute PosE background operation", e);
            }
            if (bill == null) {
                throw new IllegalPosOperationException("background sale of plus somehow failed to produce a bill");
            }

        } finally {
            saleState = priorSaleState;
            paymentState = priorPaymentState;
            loyaltyState = priorLoyaltyState;
            posControlData.cashierEmpNo = priorCashierEmpNo;
            controlDataDao.updatePosControlData(posControlData);
            listener = priorListener;
            active = engineWasActive;
        }

        KitchenTicketList printTicket = getKitchenTicket(bill.id, bgSlot);
        // The ticket is built after the state has been restored, for the returned bill and the
        // slot used; printing runs on its own thread, so this call does not wait for it.
        if (printTicket != null) {
            // print the kitchen ticket in a separate thread
            (new Thread(new KitchenTicketPrintRunner(printTicket, printService.get()))).start();
        }

        Bill currBill = getCurrentBill();
        // A BillChangedEvent is fired when the returned bill is the one currently shown; otherwise
        // a BackgroundBillChangedEvent is fired.
        if (currBill != null && currBill.id == bill.id) {
            // if the plu was sold to the current bill, then it has changed
            fireEvent(
                    new PosEvent.BillChangedEvent(nextSequenceNumber(), currBill, PosEvent.BillChangedEvent.Reason.PLU_SOLD)
            );
        } else {
            // if the plu was sold to a different bill from current bill, then current bill has not changed
            fireEvent(
                    new PosEvent.BackgroundBillChangedEvent(nextSequenceNumber(), bill)
            );
        }

        return bill;
    }

    /**
     * Builds the void of a booked line. Every descriptive field is copied (prices, tax, names,
     * fraction fields, sales type, course, note), the quantity is negated and the original is
     * referenced, so the two quantities cancel. The cashier recorded is the effective cashier at
     * void time, not the one who booked the line.
     */
    protected TransactionLine createVoidOfLine(TransactionLine origLine, VoidType voidType) {
        TransactionLine voidedLine = new TransactionLine();

        // copy all immutable data from orig line
        voidedLine.tx = origLine.tx;
        voidedLine.createTime = new Date();
        final Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            voidedLine.cashierName = cashier.name;
            voidedLine.cashierEmpNo = cashier.empNo;
        }
        voidedLine.setPriceGross(origLine.getPriceGross());
        voidedLine.taxName = origLine.taxName;
        voidedLine.taxRate = origLine.taxRate;
        voidedLine.discountName = origLine.discountName;
        voidedLine.cashFlowName = origLine.cashFlowName;

        voidedLine.depositName = origLine.depositName;

        // set deltas and newly determined data for voiding
        voidedLine.quantity = -origLine.quantity;
        voidedLine.voidType = voidType;
        voidedLine.referencedTxLine = origLine;
        voidedLine.pluName = origLine.pluName;
        voidedLine.pluNumber = origLine.pluNumber;
        voidedLine.productId = origLine.productId;
        voidedLine.productName = origLine.productName;

        voidedLine.fractionInput = origLine.fractionInput;
        voidedLine.fractionBaseUnit = origLine.fractionBaseUnit;
        voidedLine.fractionInputUnit = origLine.fractionInputUnit;
        voidedLine.fractionMultiplier = origLine.fractionMultiplier;

        voidedLine.salesType = origLine.salesType;
        voidedLine.course = origLine.course;
        voidedLine.note = origLine.note;
        return voidedLine;
    }

    /**
     * Returns −1 when no limit applies, that is when the device is not a restaurant POS or the
     * effective cashier has VoidAfterKitchenprint. Otherwise it returns the quantity of the
     * position that was already kitchen-printed: the summed quantity of the position's lines
     * created before the bill's kitchen print timestamp. Example: a line of 2 created before the
     * print and a line of 1 after it give 2; with no timestamp the result is 0. Void lines count
     * with their negative quantities.
     */
    @Override
    public long getPositionId(Bill bill, Bill.BillPosition bp) {
        long positionQuantity = -1L;
        final DeviceConfiguration configuration = configManager.getDeviceConfiguration();
        if (configuration.isPosRestaurant()) {
            final Cashier effectiveCashier = getEffectiveCashier();
            if (!effectiveCashier.may(Cashier.CashierPermission.VoidAfterKitchenprint)) {
                positionQuantity = 0L;
                for (TransactionLine txl: loadTransactionLines(bill.id)) {
                    // must be same PLU as the BillPosition itself
                    if (bp.identifier.containsId(txl.id)) {
                        logger.debug("getKitchenPrintedAmount: BILL#"+bill.id+" LINE#"+txl.id+" contained in pos q="+txl.quantity);
                        if (bill.kitchenPrintedTimestamp != null && txl.createTime.before(bill.kitchenPrintedTimestamp)) {
                            logger.debug("getKitchenPrintedAmount: BILL#"+bill.id+" LINE#"+txl.id+" KPRINTED q="+txl.quantity);
                            positionQuantity += (long) txl.quantity;
                        } else {
                            logger.debug("getKitchenPrintedAmount: BILL#"+bill.id+" LINE#"+txl.id+" NOT KPRINTED q="+txl.quantity);
                        }
                    }
                }
                logger.info("getKitchenPrintedAmount: BILL#"+bill.id+" total pos q="+positionQuantity);
            }
        }
        return positionQuantity;
    }

    /**
     * The footer is a new object that holds only the id; it is not loaded from storage.
     */
    protected TransactionData loadTransactionData(long billId) {
        TransactionHeader tx = loadTransactionHeader(billId);
        List<TransactionLine> lines = loadTransactionLines(tx.id);
        TransactionFooter footer = new TransactionFooter();
        footer.id = tx.id;
        return new TransactionData(tx, lines, footer);
    }

    @Override
    protected abstract TransactionHeader loadTransactionHeader(long billId);

    @Override
    public abstract Bill loadBill(long billId);

    /**
     * Rebuilds a LoyaltyState from a stored loyalty transaction: the customer id is the
     * transaction id, the valid date its start time, and the code the footer's paymentInfo. Each
     * line must be either a discount (by discountName) or the credit (product name
     * LOYALTY_AMOUNT); any other line throws IllegalStateException, and with several discount
     * lines the last one wins. Returns null for a missing or non-loyalty header.
     */
    @Override
    public synchronized LoyaltyState loadLoyaltyState(long id) {
        TransactionHeader header = loadTransactionHeader(id);
        if (header != null && header.isForLoyalty()) {
            List<TransactionLine> lines = loadTransactionLines(id);
            TransactionFooter footer = loadTransactionFooter(id);
            LoyaltyState loyState = new LoyaltyState();
            loyState.setCustomerId(id);
            loyState.setValidDate(header.startTime);
            loyState.setCode(footer.paymentInfo);
            for (TransactionLine line : lines) {
                if (line.discountName != null) {
                    loyState.setDiscount(configManager.findDiscount(line.discountName));
                } else if ("LOYALTY_AMOUNT".equals(line.productName)) {
                    loyState.setCredit(line.getPriceGross());
                } else {
                    throw new IllegalStateException("Unidentifyable transaction line in loyalty booking: " + line.toString());
                }
            }
            return loyState;
        }
        return null;
    }

    protected abstract TransactionFooter loadTransactionFooter(long txId);

    protected abstract List<TransactionLine> loadTransactionLines(long txId);

    protected abstract void saveLinesAndFooter(List<TransactionLine> transactionLines, TransactionFooter txFooter);

    /**
     * As used here, createHeader is true only when tx is a new header that must be stored first;
     * calls that append to an existing bill pass false, some of them with a null tx because each
     * line carries its header.
     */
    protected abstract void writeTransactionLines(boolean createHeader, TransactionHeader tx, List<TransactionLine> allLines);

    /**
     * Headers that yield no loyalty state are skipped, so the result can be shorter than the
     * input.
     */
    protected List<LoyaltyState> loadLoyaltyStates(List<TransactionHeader> headerList) {
        List<LoyaltyState> loyalties = new ArrayList<LoyaltyState>();
        for (TransactionHeader txHeader : headerList) {
            LoyaltyState loy = loadLoyaltyState(txHeader.id);
            if (loy != null) {
                loyalties.add(loy);
            }
        }
        return loyalties;
    }

    /**
     * Appends one deposit line per deposit PLU, holding the summed quantity of all PLU and combo
     * part lines whose product carries that deposit. Example: Cola 2 with deposit D and a combo
     * part Water 1, also with D, yield one line D 3. The deposit lines are appended after the
     * scan, with the given sales type and the deposit product's default course; callers add
     * children first so their deposits are counted.
     */
    protected void addDepositLines(final TransactionHeader tx, final SalesType selectedSalesType, final List<TransactionLine> allLines) {
        CounterMap<PLU> depositMap = new CounterMap<PLU>();
        for (TransactionLine line : allLines) {
            PLU deposit = null;
            if (line.isForPLU()) {
                PLU plus = configManager.findPluByCode(line.pluNumber);
                deposit = plus.product.depositPlu;
            } else if (line.isForComboPart()) {
                Product product = configManager.findProduct(line.productId);
                deposit = product.depositPlu;
            }
            if (deposit != null) {
                depositMap.add(deposit, line.quantity);
            }
        }
        for (PLU deposit : depositMap.keys()) {
            final TransactionLine depositLine = createPluLine(deposit, selectedSalesType, tx, depositMap.getCount(deposit), null, null, deposit.product.courseDefault);
            allLines.add(depositLine);
        }
    }

    @Override
    public abstract KitchenTicketList getKitchenTicket(long billId, Integer slotIndex);

    /**
     * Books the combo held in saleState (PLU, sales type, assortment choices) into the current or
     * a new bill. Fixed parts get quantity × amount, truncated to int. Each distinct assortment
     * choice is booked once, in first-chosen order, with quantity times the number of times it was
     * chosen: choices Cola, Cola, Fanta at quantity 2 give Cola 4 and Fanta 2. A part of any other
     * type throws IllegalStateException.
     */
    protected Bill createComboBill(final int quantity, final String selectedNote) throws IllegalPosOperationException {
        boolean newTx = false;
        Long mainBillId = saleState.getBillId();
        if (mainBillId == null) {
            newTx = true;
        }

        TransactionHeader tx = (newTx ? createTransactionHeader() : loadTransactionHeader(mainBillId.longValue()));

        PLU plu = saleState.getComboPlu();
        SalesType salesType = saleState.getComboSalesType();

        final TransactionLine mainLine = createPluLine(plu, salesType, tx, quantity, null, selectedNote, plu.product.courseDefault);
        List<TransactionLine> allLines = new ArrayList<>();
        allLines.add(mainLine);
        List<TransactionLine> tmpChildLines = new ArrayList<>();
        int productsSold = 0;
        // populate fixed parts from general config
        for (ProductPart pp : plu.product.parts) {
            if (pp.type == ProductPart.ProductPartType.PRODUCT) {
                int posquantity = (int) (quantity * pp.amount);
                TransactionLine productLine = createChildLine(tx, mainLine, pp.product, posquantity, null);
                tmpChildLines.add(productLine);
                ++productsSold;
            } else if (pp.type == ProductPart.ProductPartType.ASSORTMENT) {
                List<AssortmentChoice> ac = saleState.getAssortmentChoices(pp.assortment.id);
                // LinkedHashSet and Collections.frequency both compare choices with equals, so
                // equal choices merge into one line.
                for (AssortmentChoice acc : new LinkedHashSet<AssortmentChoice>(ac)) {
                    int quantityForChoice = quantity * Collections.frequency(ac, acc);
                    TransactionLine productLine = createChildLine(tx, mainLine, acc.getProduct(), quantityForChoice, acc.getPrice());
                    tmpChildLines.add(productLine);
                    ++productsSold;
                }
            } else {
                throw new IllegalStateException("Cannot handle product part type " + pp.type);
            }
        }
        // A combo that produced no part lines is refused before anything is written.
        if (productsSold == 0) {
            throw new IllegalPosOperationException("no product at all in combo. not booking.");
        }

        taxCalculator.splitPartPrices(mainLine, tmpChildLines);
        allLines.addAll(tmpChildLines);

        addDepositLines(tx, salesType, allLines);

        writeTransactionLines(newTx, tx, allLines);
        if (newTx) {
            assignBillToCurrentSlot(tx.id);
        }
        return loadBill(tx.id);
    }

    /**
     * Books a plain or combo PLU sale into the current or a new bill and returns the reloaded bill
     * without firing an event. A combo is expanded only by its fixed parts; an assortment part
     * throws, because such combos go through the clarification path in sellPluWithQuantity.
     * Deposit lines follow.
     */
    protected Bill addPluSaleLines(PLU plu, SalesType selectedSalesType, BigDecimal selectedAmount, final int quantity, String selectedNote, final Integer course) {
        boolean newTx = false;
        Long cBillId = saleState.getBillId();
        if (cBillId == null) {
            newTx = true;
        }

        TransactionHeader tx = (newTx ? createTransactionHeader() : loadTransactionHeader(cBillId.longValue()));

        final List<TransactionLine> allLines = new ArrayList<>();

        final TransactionLine plusale = createPluLine(plu, selectedSalesType, tx, quantity, selectedAmount, selectedNote, course);
        // A negative quantity marks the sale as a return by appending " R" to the name, unless the
        // name already ends with it.
        if (quantity < 0 && plusale.pluName != null && !plusale.pluName.endsWith(" R")) {
            plusale.pluName = plusale.pluName + " R";
        }
        allLines.add(plusale);

        if (plu.product.isCombo()) {
            List<TransactionLine> childLines = new ArrayList<>();
            for (ProductPart pp : plu.product.parts) {
                if (pp.type == ProductPart.ProductPartType.PRODUCT) {
                    int partQuantity = (int) (quantity * pp.amount);
                    TransactionLine productLine = createChildLine(tx, plusale, pp.product, partQuantity, null);
                    childLines.add(productLine);
                } else {
                    throw new IllegalStateException("Cannot book product with assortments without performing clarifications!");
                }
            }
            taxCalculator.splitPartPrices(plusale, childLines);
            allLines.addAll(childLines);
        }

        addDepositLines(tx, selectedSalesType, allLines);

        writeTransactionLines(newTx, tx, allLines);
        if (newTx) {
            assignBillToCurrentSlot(tx.id);
        }
        return loadBill(tx.id);
    }

    /**
     * Books a percentage discount on a bill position as one extra line, leaving the sold lines as
     * they are. The per-unit amount is the unit price times percentage/100, negated and rounded
     * HALF_UP to the engine's decimal places; the line's quantity is the position amount. Example:
     * unit price 4.55 at 10% gives −0.455, rounded to −0.46 because HALF_UP rounds ties away from
     * zero, and amount 2 gives a line of quantity 2 at −0.46. Fires PLU_SOLD with the reloaded
     * bill.
     */
    @Override
    public synchronized void changeBillPosition(Bill.BillPosition selectedPosition, Double discountPercentage, String description) throws IllegalPosOperationException {
        Long cBillId = saleState.getBillId();
        if (cBillId == null) {
            throw new IllegalPosOperationException("cannot line discount on empty bill");
        }
        BigMoney discountAmount = selectedPosition.unitPrice.multipliedBy(discountPercentage/100).negated()
                .rounded(engineConfiguration.numberOfDecimalPlaces, RoundingMode.HALF_UP);
        List<TransactionLine> cLines = loadTransactionLines(cBillId.longValue());
        List<TransactionLine> targetLines = new ArrayList<TransactionLine>();
        for (TransactionLine line : cLines) {
            if (selectedPosition.identifier.containsId(line.id)) {
                targetLines.add(line);
            }
        }
        if (targetLines.isEmpty()) {
            throw new IllegalPosOperationException("cannot line discount empty txlines");
        }
        // Tax comes from the first target line. If that line has none, as with a combo parent, it
        // is taken from its children, which must all share one rate or the discount is refused;
        // with no children the rate stays null.
        BigDecimal taxRate = targetLines.get(0).taxRate;
        String taxName = targetLines.get(0).taxName;
        if (taxRate == null) {
            for (TransactionLine tl : targetLines.get(0).children) {
                if (taxRate != null && !taxRate.equals(tl.taxRate)) {
                    throw new IllegalPosOperationException(
                            "cannot line discount a combo with mixed taxes"
                    );
                }
                taxRate = tl.taxRate;
                taxName = tl.taxName;
            }
        }

        TransactionHeader tx = loadTransactionHeader(cBillId.longValue());
        TransactionLine discounted = new TransactionLine();
        discounted.tx = tx;
        discounted.createTime = new Date();
        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            discounted.cashierName = cashier.name;
            discounted.cashierEmpNo = cashier.empNo;
        }
        discounted.pluName = description;
        discounted.pluNumber = selectedPosition.code;
        discounted.salesType = selectedPosition.salesType;
        discounted.quantity = selectedPosition.amount;
        discounted.taxRate = taxRate;
        discounted.taxName = taxName;
        discounted.discountName = "LineDiscount " + discountPercentage + "%";
        discounted.setPriceGross(discountAmount);
        writeTransactionLines(false, tx, Collections.singletonList(discounted));
        logger.info("Discounted position " + selectedPosition.name + " for transaction id " + cBillId);
        fireEvent(
                new PosEvent.BillChangedEvent(nextSequenceNumber(), loadBill(tx.id), PosEvent.BillChangedEvent.Reason.PLU_SOLD)
        );
    }

    @Override
    public synchronized void sellPluById(long pluId) throws MasterDataException, IllegalPosOperationException {
        // A null amount makes setPluAmount choose the sales type through determineSalesType.
        setPluAmount(pluId, null);
    }

    @Override
    public synchronized void sellPluWithSalesType(long pluId, SalesType salesType, Integer course) throws MasterDataException, IllegalPosOperationException {
        sellPluWithAmount(pluId, salesType, course, null);
    }

    /**
     * Books a voucher as a GUTS line whose price is the payment amount and whose note is the
     * payment information. Without a GUTS PLU the line is still booked, using the default tax, the
     * name GUTS and VOUCHER_MONETARY as cash flow; with neither a GUTS PLU nor a default tax it
     * throws. The tax rate is the tax's valueR1 taken directly, so it does not depend on the sales
     * type, which is fixed to IN_HOUSE.
     */
    @Override
    public synchronized void addPayment(BigMoney paymentAmount, String paymentInformation) throws IllegalPosOperationException {
        // find GUTS PLU as the booking target for the voucher
        final PLU gutsPlu = configManager.findPluByCode("GUTS");
        if (gutsPlu == null) {
            logger.error("voucher booked but no GUTS plu");
        }
        Long cBillId = saleState.getBillId();
        if (cBillId == null) {
            throw new IllegalPosOperationException("cannot line discount on empty bill");
        }

        Tax tax = (gutsPlu != null ? gutsPlu.product.tax : configManager.getDefaultTax());
        if (tax == null) {
            throw new IllegalPosOperationException("no GUTS tax and no zero tax configured but needed for voucher booking");
        }

        TransactionHeader tx = loadTransactionHeader(cBillId.longValue());
        TransactionLine voucher = new TransactionLine();
        voucher.tx = tx;
        voucher.createTime = new Date();
        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            voucher.cashierName = cashier.name;
            voucher.cashierEmpNo = cashier.empNo;
        }
        voucher.pluName = (gutsPlu != null ? gutsPlu.name : "GUTS");
        voucher.pluNumber = "GUTS";
        voucher.salesType = SalesType.IN_HOUSE;
        voucher.quantity = 1;
        voucher.taxRate = tax.valueR1;
        voucher.taxName = tax.name;
        final ProductType productType = (gutsPlu != null ? gutsPlu.product.type : ProductType.VOUCHER_MONETARY);
        voucher.cashFlowName = productType.name();
        voucher.setPriceGross(paymentAmount);
        voucher.note = paymentInformation;

        writeTransactionLines(false, tx, Collections.singletonList(voucher));
        logger.info("Voucher position for transaction id " + cBillId);
        fireEvent(
                new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.DISCOUNT_APPLIED)
        );
    }

    @Override
    public synchronized void sellPluWithAmount(long pluId, final SalesType selectedSalesType, final Integer course, BigDecimal selectedAmount) throws MasterDataException, IllegalPosOperationException {
        // Quantity 1 and no note.
        sellPluWithQuantity(pluId, selectedSalesType, course, selectedAmount, 1, null);
    }

    /**
     * Returns true when any entry from getOpenBills has a bill with a non-zero total quantity.
     * Entries with no bill, and bills whose total is 0, are skipped, and with forceClear they are
     * also cleared. A zero-total bill without a footer is first voided through clearBillLines; one
     * that already has a footer only has its slot cleared. A failed void stops the loop with
     * IllegalPosOperationException and leaves that slot assigned.
     */
    @Override
    protected boolean closeBill(boolean forceClear) throws IllegalPosOperationException {

        boolean hasOpenBill = false;

        List<SlotNumberWithBillOverview> overviews = getOpenBills();
        for (SlotNumberWithBillOverview so : overviews) {
            final OpenBillOverview boverview = so.billOverview;
            if (boverview == null) {
                if (forceClear) {
                    logger.info("overview slot#" + so.slotNumber + " has no bill. clearing.");
                    getBillSlots().get(so.slotNumber).clear();
                }
                continue;
            }
            if (boverview.totalQuantity == 0L) {
                // Zero-total bills are cleared only when forcing and not on a client; in every
                // other case they are skipped without counting as open.
                if (forceClear && !isClient()) {
                    try {
                        if (loadTransactionFooter(so.billOverview.id) != null) {
                            logger.warn("supposedly open tx already has a footer id=" + so.billOverview.id + ". clearing slot.");
                        } else {
                            logger.info("total-voided billId=" + so.billOverview.id + " as it has no positions");
                            clearBillLines(so.billOverview.id);
                        }
                        getBillSlots().get(so.slotNumber).clear();
                    } catch (VoidFailedException ve) {
                        logger.warn("Unable to void empty but active bill in slot "+so.slotNumber+" because of exception", ve);
                        throw new IllegalPosOperationException(ve);
                    }
                }
                continue;
            }
            hasOpenBill = true;
        }

        return hasOpenBill;
    }



    /**
     * Main sale entry point. It requires an active engine, an active cashier and a selected slot;
     * checkPluSellable resolves the PLU, and a null course falls back to the product's default. A
     * combo with assortments starts a combo sale in saleState. If clarifications are needed, only
     * the first AssortmentClarificationEvent is fired and nothing is booked yet; otherwise the
     * combo is booked once through finishComboBill. Other PLUs are booked with the given quantity.
     */
    @Override
    public synchronized void sellPluWithQuantity(long pluId, final SalesType selectedSalesType, final Integer course, BigDecimal selectedAmount, final int quantity, String selectedNote) throws MasterDataException, IllegalPosOperationException {
        checkActive();

        Cashier cashier = getActiveCashier();
        if (cashier == null) {
            throw new IllegalPosOperationException("no current cashier");
        }

        if (!hasSelectedSlot()) {
            throw new IllegalPosOperationException("no current slot");
        }

        PLU plu = checkPluSellable(pluId, selectedAmount);

        final Integer totalSaleCourse = course == null ? plu.product.courseDefault : course;

        if (plu.product.isComboWithAssortments()) {
            saleState.startComboSale(plu, selectedSalesType, totalSaleCourse);
            // When isComboComplete() is false the first clarification request is sent; otherwise
            // the combo is booked at once.
            if (!saleState.isComboComplete()) {
                logger.info("Started combo sale for PLU " + plu.number + ". Now send first clarification request.");
                AssortmentClarificationRequest req = saleState.nextAssortmentClarification();
                fireEvent(
                        new PosEvent.AssortmentClarificationEvent(nextSequenceNumber(), req)
                );
            } else {
                Bill bill = finishComboBill();
                // The combo state is cleared only after booking succeeds; if finishComboBill
                // throws, it stays in saleState.
                saleState.clearComboSale();
                logger.info("Sold combo PLU " + plu.number + " that has assortment but no clarification requests were necessary for transaction id " + bill.id + ".");
                fireEvent(
                        new PosEvent.BillChangedEvent(nextSequenceNumber(), bill, PosEvent.BillChangedEvent.Reason.PLU_SOLD)
                );
            }
        } else {
            Bill bill = addPluSaleLines(plu, selectedSalesType, selectedAmount, quantity, selectedNote, totalSaleCourse);
            logger.info("Sold PLU " + plu.number + " for transaction id " + bill.id);
            fireEvent(
                    new PosEvent.BillChangedEvent(nextSequenceNumber(), bill, PosEvent.BillChangedEvent.Reason.PLU_SOLD)
            );
        }
    }

    @Override
    public synchronized void setPluAmount(long pluId, BigDecimal selectedAmount) throws MasterDataException, IllegalPosOperationException {
        // The PLU is resolved here to pick its sales type and default course, and it is resolved
        // again inside sellPluWithQuantity.
        PLU plu = checkPluSellable(pluId, selectedAmount);
        final SalesType salesType = determineSalesType(plu);
        sellPluWithAmount(pluId, salesType, plu.product.courseDefault, selectedAmount);
    }

    /**
     * Background sale of several PLUs into toBill, or into a new bill in postSlot or a free slot,
     * under the fixed cashier number PLS. It saves and restores engine state like
     * executeExternalOperation, but postSlot does not override toBill and no empty header is
     * created first: the first sale in the temporary sale state opens the bill. Each PLU is sold
     * once. A combo with assortments aborts with IllegalPosOperationException, and lines already
     * written for earlier PLUs stay booked.
     */
    @Override
    public synchronized Bill addComboSale(Bill toBill, Integer postSlot, PLU[] plus, final SalesType salesType) throws IllegalPosOperationException {
        Bill activeBill = toBill;

        if (activeBill != null && activeBill.paymentType != null) {
            logger.info("sellPluBackground ignoring closed toBill="+activeBill);
            activeBill = null;
        }
        if (activeBill != null && activeBill.hasBeenVoided) {
            logger.info("sellPluBackground ignoring voided toBill="+activeBill);
            activeBill = null;
        }

        if (activeBill != null && saleState != null && saleState.getBillId() != null &&
                saleState.getBillId().longValue() == activeBill.id && paymentState != null) {
            throw new IllegalPosOperationException(
                    "background sale attempted concurrently to Bill#"+activeBill.id+" which is currently in payment");
        }

        logger.info("sellPluBackground "+plus.length+" plus to " + (activeBill == null ? "new bill" : "bill#" + activeBill));

        PosControlData posControlData = controlDataDao.getPosControlData();

        if (PosState.OPEN!= posControlData.posState) {
            throw new IllegalPosOperationException(
                    "background sale attempted in POS state="+posControlData.posState);
        }

        if (!isPosModeOneOf(
                PosMode.SingleCashierBistro, PosMode.MultiCashierBistro,
                PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,PosMode.RestaurantMaster)) {
            throw new IllegalPosOperationException(
                    "background sale currently only supported in table service modes");
        }

        boolean engineWasActive = active;
        SaleState priorSaleState = saleState;
        PaymentState priorPaymentState = paymentState;
        LoyaltyState priorLoyaltyState = loyaltyState;
        String priorCashierEmpNo = posControlData.cashierEmpNo;
        PosEngineListener priorListener = listener;
        Bill bill = null;
        Integer bgSlot = null;

        if (activeBill != null) {
            bgSlot = findSlotIndexOfBill(activeBill.id);
        } else if (postSlot != null && !isSlotOccupied(postSlot)) {
            bgSlot = postSlot;
        }

        if (bgSlot == null) {
            if (postSlot != null) {
                bgSlot = findFreeSlotFrom(postSlot);
            } else {
                bgSlot = findFreeSlot();
            }
        }

        try {
            active = true;
            saleState = new SaleState(getBillSlots().get(bgSlot));
            paymentState = null;
            loyaltyState = null;
            listener = null;

            posControlData.cashierEmpNo = "PLS";
            saleState.getBillSlot().setCashierEmpNo(posControlData.cashierEmpNo);
            controlDataDao.updatePosControlData(posControlData);

            try {
                for (PLU plu : plus) {
                    logger.info("sellPluBackground plu "+plu.number+" to " + (activeBill == null ? "new bill" : "bill#" + activeBill));
                    if (plu.product.isComboWithAssortments()) {
                        throw new IllegalPosOperationException("background sale of combos with assortments currently not supported");
                    } else {
                        // PLUs not measured in pieces need an amount, so 1 is passed; piece PLUs
                        // pass null.
                        BigDecimal selectedAmount = (!plu.isMeasuredInPieces() ? new BigDecimal("1") : null);
                        // This call runs against the temporary sale state, so its lines go to the
                        // background slot's bill.
                        sellPluWithAmount(plu.id,  salesType, null, selectedAmount);
                        if (activeBill == null) {
                            // activeBill is used only in the log line above, so this assignment
                            // only makes later log lines name the bill.
                            activeBill = getCurrentBill();
                        }
                    }
                }
            } catch (MasterDataException mde) {
                // A MasterDataException is logged and swallowed, which skips the remaining PLUs;
                // whatever was sold before it still forms the returned bill.
                logger.error("failed to find plu that we already have!?", mde);
            }

            // The bill is read from the temporary sale state before the finally block restores the
            // previous one.
            bill = getCurrentBill();
            if (bill == null) {
                throw new IllegalPosOperationException("background sale of plus somehow failed to produce a bill");
            }

        } finally {
            saleState = priorSaleState;
            paymentState = priorPaymentState;
            loyaltyState = priorLoyaltyState;
            posControlData.cashierEmpNo = priorCashierEmpNo;
            controlDataDao.updatePosControlData(posControlData);
            listener = priorListener;
            active = engineWasActive;
        }

        KitchenTicketList printTicket = getKitchenTicket(bill.id, bgSlot);
        if (printTicket != null) {
            // print the kitchen ticket in a separate thread
            (new Thread(new KitchenTicketPrintRunner(printTicket, printService.get()))).start();
        }

        Bill currBill = getCurrentBill();
        if (currBill != null && currBill.id == bill.id) {
            // if the plu was sold to the current bill, then it has changed
            fireEvent(
                    new PosEvent.BillChangedEvent(nextSequenceNumber(), currBill, PosEvent.BillChangedEvent.Reason.PLU_SOLD)
            );
        } else {
            // if the plu was sold to a different bill from current bill, then current bill has not changed
            fireEvent(
                    new PosEvent.BackgroundBillChangedEvent(nextSequenceNumber(), bill)
            );
        }

        return bill;
    }


    /**
     * Books a single free-text item at the given price into the current or a new bill. The line
     * uses fakeNumber and description instead of a configured PLU, is TAKE_AWAY with quantity 1 in
     * piece units with multiplier 1, and takes fakePlu's product tax with its valueR1 rate
     * directly. No deposit or child lines are added.
     */
    @Override
    public synchronized void addFreeTextItem(PLU fakePlu, String fakeNumber, String description, BigMoney price) throws IllegalPosOperationException {
        checkActive();

        Cashier cashier = getActiveCashier();
        if (cashier == null) {
            throw new IllegalPosOperationException("no current cashier");
        }

        boolean newTx = false;
        Long cBillId = saleState.getBillId();
        if (cBillId == null) {
            newTx = true;
        }

        TransactionHeader tx = (newTx ? createTransactionHeader() : loadTransactionHeader(cBillId.longValue()));

        final List<TransactionLine> allLines = new ArrayList<TransactionLine>();

        final TransactionLine plusale = new TransactionLine();
        plusale.tx = tx;
        plusale.createTime = new Date();
        final Cashier effectiveCashier = getEffectiveCashier();
        if (effectiveCashier != null) {
            plusale.cashierName = effectiveCashier.name;
            plusale.cashierEmpNo = effectiveCashier.empNo;
        }
        plusale.pluName = description;
        plusale.pluNumber = fakeNumber;
        plusale.salesType = SalesType.TAKE_AWAY;

        plusale.setPriceGross(price);

        plusale.fractionBaseUnit = "_PIECE";
        plusale.fractionInputUnit = "_PIECE";
        plusale.fractionMultiplier = 1;

        Tax tax = fakePlu.product.tax;
        plusale.taxName = tax.name;
        plusale.taxRate = tax.valueR1;

        plusale.quantity = 1;
        allLines.add(plusale);


        writeTransactionLines(newTx, tx, allLines);
        if (newTx) {
            assignBillToCurrentSlot(tx.id);
        }

        fireEvent(
                new PosEvent.BillChangedEvent(nextSequenceNumber(), loadBill(tx.id), PosEvent.BillChangedEvent.Reason.PLU_SOLD)
        );
    }

    @Override
    public synchronized void changeLineQuantity(TransactionLinesIdentifier linesId, int newQuantity) throws IllegalPosOperationException {
        // Quantity changes are tagged AMOUNT_CHANGE; bill splits use the same path tagged
        // BILL_SPLIT.
        applyQuantityChange(linesId, newQuantity, VoidType.AMOUNT_CHANGE);
    }

    /**
     * Changes the sales type and/or course of the identified lines by void and rebook, through
     * buildSalesTypeLines. It returns without writing when both already match the group. A sales
     * type change is refused when the PLU's setting does not allow it, while a course-only change
     * skips that check.
     */
    @Override
    public synchronized void changeLinePrice(TransactionLinesIdentifier linesId, final boolean singlePiece, final SalesType selectedSalesType, final Integer selectedCourse) throws IllegalPosOperationException {
        checkActive();

        if (!saleState.hasAssignedBillSlot()) {
            throw new IllegalPosOperationException("Cannot change sales type because no bill is active!");
        }

        if (linesId.getIdCount() == 0) {
            return;
        }
        logger.info("About to change the sales type of the following transaction lines to " + selectedSalesType + ": " + linesId);

        List<TransactionLine> allLines = loadTransactionLines(saleState.getBillId());
        TransactionLines tls = new TransactionLines(linesId, allLines);

        if (selectedSalesType == tls.salesType && selectedCourse == tls.course) {
            return;
        }

        PLU plu = configManager.findPluByCode(tls.pluNumber);

        if (selectedSalesType != tls.salesType && !plu.salesTypeSetting.allowsChange()) {
            throw new IllegalPosOperationException("Sales type setting of PLU " + plu.number + " does not allow changing the sales type!");
        }

        List<TransactionLine> newLines = buildSalesTypeLines(tls.lines, singlePiece, selectedSalesType, selectedCourse);

        writeTransactionLines(false, null, newLines);

        logger.info("Successfully changed sales type of chosen PLUs to: " + selectedSalesType);

        fireEvent(
                new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.SALESTYPE_CHANGED)
        );
    }

    /**
     * Moves each voidable PLU line that has a different sales type to selectedSalesType. Lines
     * whose PLU forbids the change are left alone, and lines whose PLU is no longer found are
     * included. Courses stay as they are, and no event fires when nothing needs changing.
     */
    @Override
    public synchronized void setSalesType(SalesType selectedSalesType) throws IllegalPosOperationException {
        checkActive();

        if (!saleState.hasAssignedBillSlot()) {
            throw new IllegalPosOperationException("Cannot change sales type because no bill is active!");
        }

        logger.info("About to change the sales type of all transaction lines to " + selectedSalesType);

        List<TransactionLine> allLines = loadTransactionLines(saleState.getBillId());
        TransactionData td = new TransactionData(null, allLines, null);
        List<TransactionLine> existing = new ArrayList<>();
        for (TransactionLine txl: td.getVoidableTransactionLines()) {
            if (txl.isForPLU() && txl.salesType != selectedSalesType) {
                PLU plu = configManager.findPluByCode(txl.pluNumber);
                if (plu == null || plu.salesTypeSetting.allowsChange()) {
                    existing.add(txl);
                }
            }
        }

        if (!existing.isEmpty()) {
            List<TransactionLine> newLines = buildSalesTypeLines(existing, false, selectedSalesType, null);
            writeTransactionLines(false, null, newLines);
            logger.info("Changed sales type of all transaction lines to: " + selectedSalesType);
            fireEvent(
                    new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.SALESTYPE_CHANGED)
            );
        } else {
            logger.info("No PLUs need to change their sales types.");
        }
    }

    /**
     * Sets a note on the identified lines by voiding them with NOTE_CHANGE and rebooking copies
     * that carry the new note. The note is trimmed, and a blank note becomes null, which removes
     * it. With singlePiece only one piece of the first eligible line gets the note: quantity 3
     * becomes −3, then 1 with the note and 2 with the old note; other lines are rebooked
     * unchanged.
     */
    @Override
    public synchronized void updateLine(TransactionLinesIdentifier linesId, final boolean singlePiece, final String newNote) throws IllegalPosOperationException {
        String cleanNote = newNote;
        if (cleanNote != null) {
            cleanNote = cleanNote.trim();
        }
        if (cleanNote != null && cleanNote.isEmpty()) {
            cleanNote = null;
        }

        checkActive();

        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot set note because payment is currently active!");
        }

        if (!saleState.hasAssignedBillSlot()) {
            throw new IllegalPosOperationException("Cannot set note because no bill is active!");
        }

        logger.info("setSalesNote("+linesId+"/"+linesId.getIdCount()+")");

        if (linesId.getIdCount() == 0) {
            return;
        }

        List<TransactionLine> allLines = loadTransactionLines(saleState.getBillId());
        TransactionLines tls = new TransactionLines(linesId, allLines);

        List<TransactionLine> newLines = new ArrayList<>();


        // check that we neither void a voiding line, nor void a line that has already been voided
        List<TransactionLine> getVoidedLines = new ArrayList<>();
        for (TransactionLine txl : tls.lines) {

            if (txl.voidType != null) {
                logger.warn("tried to note-void a voiding line "+txl.id+". ignoring");
                continue;
            }

            if (txl.referencedByVoidLine()) {
                logger.warn("tried to note-void already voided line "+txl.id+". ignoring");
                continue;
            }

            getVoidedLines.add(txl);
        }

        for (TransactionLine txl: getVoidedLines) {
            final TransactionLine voidLine = createVoidOfLine(txl, VoidType.NOTE_CHANGE);
            newLines.add(voidLine);
            for (TransactionLine vcl: txl.children) {
                TransactionLine childVoidLine = createVoidChildLine(vcl, VoidType.NOTE_CHANGE, voidLine);
                newLines.add(childVoidLine);
            }
        }


        boolean pieceRest = false;
        for (TransactionLine txl: getVoidedLines) {
            final TransactionLine plusale = txl.copy();
            newLines.add(plusale);

            if (txl.hasChildren()) {
                List<TransactionLine> childLines = txl.copyChildLines(plusale);
                newLines.addAll(childLines);
            }

            if (singlePiece) {
                // In single-piece mode each eligible line must have quantity of at least 1, even
                // after the first has been split.
                int saleQuantity = txl.quantity; // for SINGLE_QUANTITY, only consider non-void non-prev-void quantities!
                if (saleQuantity < 1) {
                    throw new IllegalPosOperationException("cannot single quantity change <1 quantity");
                }
                if (pieceRest == false) {
                    if (saleQuantity == 1) {
                        plusale.note = cleanNote;
                    } else {
                        // resplit `line` if quantity is above one -> keep quantity in sep

                        plusale.note = cleanNote;
                        plusale.quantity = 1;

                        TransactionLine txRestLine = txl.copy();
                        txRestLine.quantity = txl.quantity -1;
                        newLines.add(txRestLine);
                        if (txl.hasChildren()) {
                            List<TransactionLine> restChildren = txl.copyChildLines(txRestLine);
                            newLines.addAll(restChildren);
                        }
                    }
                    pieceRest = true;
                }
            } else {
                plusale.note = cleanNote;
            }
        }

        // Nothing is written or fired when every identified line was a void or already voided.
        if (!newLines.isEmpty()) {
            writeTransactionLines(false, null, newLines);

            fireEvent(new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.NOTE_CHANGED));
        }
    }

    /**
     * Moves changedQuantities[i] units of each position from the current bill to the bill in slot
     * source, opening a bill there if it has none. For each position the current bill is reduced
     * through voidLines (when all units move) or applyQuantityChange, both tagged BILL_SPLIT, and
     * the moved amount is rebooked in the target with scaled children. Example: moving 1 from a
     * position of 3 keeps 2 here and books 1 there. Afterwards the current bill is force-closed
     * and unassigned cashiers are cleared.
     */
    @Override
    public synchronized void updatePositions(int source, Bill.BillPosition[] changedPositions, int[] changedQuantities) throws IllegalPosOperationException {
        checkActive();

        if (!isPosModeOneOf(PosMode.MultiCashierBistro, PosMode.SingleCashierBistro, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster, PosMode.SingleCashierRestaurant)) {
            throw new IllegalPosOperationException("cannot split bill is mode " + getPosMode());
        }

        if (!isCashierActiveWithoutPayment()) {
            throw new IllegalPosOperationException("must be in sale slot in order to split bill");
        }

        // The signed sum decides the no-op case: all zeros return at once, and so would quantities
        // that cancel, such as 1 and −1.
        int total = 0;
        for (int x: changedQuantities) {
            total += x;
        }
        if (total == 0) {
            return;
        }

        for (int i = 0; i < changedPositions.length; ++i) {
            Bill.BillPosition bp = changedPositions[i];
            // Master data is checked for all changed positions before the loop below touches
            // either bill, so a missing PLU books nothing.
            if (changedQuantities[i] != 0 && (bp.pluId == null || configManager.findPlu(bp.pluId) == null)) {
                throw new IllegalPosOperationException("masterdata for Position " + bp.name + " missing!");
            }
        }

        final BillSlot splitSlot = getBillSlots().get(source);
        // A fresh header keeps a null id until the first write below, which is why
        // writeTransactionLines(tx.id == null, ...) creates the header only once across the
        // positions.
        TransactionHeader tx = splitSlot.getBillId() == null ? createTransactionHeader() : loadTransactionHeader(splitSlot.getBillId().longValue());


        for (int i = 0; i < changedPositions.length; ++i) {
            Bill.BillPosition bp = changedPositions[i];
            int amount = changedQuantities[i];
            if (amount == 0) {
                // noop if no amount changed
                continue;
            }
            int orig = bp.amount;
            int remain = orig - amount;
            // When nothing remains, the position's lines are voided outright instead of rebooking
            // a zero quantity.
            if (remain == 0) {
                voidLines(bp.identifier, VoidType.BILL_SPLIT);
                logger.info("splitBill() Position " + i + " voided all amounts in old bill");
            } else {
                applyQuantityChange(bp.identifier, remain, VoidType.BILL_SPLIT);
                logger.info("splitBill() Position " + i + " changed amount in old bill to " + remain);
            }

            List<TransactionLine> allLines = new ArrayList<>();

            // The target line takes the position's PLU, sales type, fraction input, note and
            // course, with the moved amount as its quantity.
            final TransactionLine lin = createPluLine(configManager.findPlu(bp.pluId), bp.salesType, tx, amount, bp.fractionInput, bp.note, bp.course);
            allLines.add(lin);
            logger.info("splitBill() Position " + i + " new sale amount=" + amount + " created in target TX");

            if (bp.subPositions.size() > 0) {

                List<TransactionLine> childLines = new ArrayList<>();
                for (Bill.BillPosition child : bp.subPositions) {
                    // Multiplication comes first: a child of 4 in a position of 2 gives 4 * 1 / 2
                    // = 2 when moving 1.
                    int partAmount = child.amount * amount / bp.amount;
                    TransactionLine tlu = createChildLine(tx, lin, configManager.findProduct(child.productId), partAmount, child.unitPrice);
                    childLines.add(tlu);
                }

                taxCalculator.splitPartPrices(lin, childLines);
                allLines.addAll(childLines);
            }

            writeTransactionLines(tx.id == null, tx, allLines);

            // The target slot is assigned and the active cashier logged on only for the first
            // booked position, while the slot still has no bill.
            if (splitSlot.getBillId() == null) {
                splitSlot.assign(tx.id);
                splitSlot.setCashierEmpNo(getActiveCashier().empNo);
                setCashierLoggedOn(true);
            }
        }

        // Kitchen tickets are requested for both bills once all positions are booked.
        getKitchenTicket(saleState.getBillId(), null);
        getKitchenTicket(tx.id, null);

        forceCloseBill();

        clearUnassignedCashiers();
    }
}
