/*
 * Holds the sale, slot, cashier, payment and loyalty logic shared by the concrete engines, which
 * supply storage, bill building and booking through the abstract methods. Many public operations
 * synchronize on the engine and begin with checkActive plus checks on paymentState and pending
 * combo clarifications before they change anything. Bill slots live in the persisted
 * PosControlData: getBillSlots returns a fresh read-only view, and every change is written back
 * through saveSlot. The in-memory saleState tracks the selected slot, course and combo sale.
 * paymentState is set by startPayment and cleared by cancelPayment or voidBill, and state changes
 * are reported to the listener as PosEvents numbered from one shared counter.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.entity.BillSlot;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.PosState;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PaymentMode;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;

import dagger.Lazy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the POS business logic.
 */
public abstract class PosEngine {

    private static final Logger LOG = LoggerFactory.getLogger(PosEngine.class);

    /**
     * Static, so sequence numbers run across every PosEngine instance in the class loader.
     * getAndIncrement hands out 0, 1, 2 and so on, and stays atomic even for callers outside
     * synchronized methods such as requestSumUpPayment.
     */
    private static final AtomicLong sequenceCounter = new AtomicLong();

    /**
     * Set by injection. When it is null, fireEvent neither logs nor delivers anything, and the
     * event is dropped.
     */
    @Inject
    PosEngineListener listener;

    @Inject
    ConfigManager configManager;

    @Inject
    TaxCalculator taxCalculator;

    @Inject
    PosControlDataDao controlDataDao;

    /**
     * Held as a dagger Lazy, so the print service is resolved only when the wrapper is first asked
     * for it.
     */
    @Inject
    Lazy<PrintService> printService;

    @Inject
    TseService tseService;

    /**
     * Supplies the zero amount, the received-money cap, the currency and the card and invoice
     * payment settings read by the payment methods.
     */
    protected PosEngineConfiguration engineConfiguration;

    /**
     * Keeps the selected slot, the current course, the sticky slot, the combo sale in progress and
     * the restaurant cashier's employee number, stored in its article text. Many methods read it
     * without a null check, so it has to be set before they run.
     */
    protected SaleState saleState;
    /**
     * Null while no payment runs. The sale, slot and cashier-logon operations refuse to run while
     * it is set, and the received-money, discount and tip methods refuse to run while it is null.
     */
    protected PaymentState paymentState;
    /**
     * Created on the first loyalty booking and then reused, so the discount, the code and the
     * credit accumulate in one object.
     */
    protected LoyaltyState loyaltyState;

    /**
     * Starts false, so checkActive rejects every guarded operation until resume is called.
     */
    protected boolean active = false;
    protected HashMap<String, BigMoney> attributes = new HashMap<>();

    /**
     * Shared array that getCashierPins returns whenever no cashier-specific pin applies.
     */
    protected static final String[] defaultPins = {"", "0000"};


    /**
     * Returns true only for a 13-character string whose characters parse as digits and whose last
     * digit matches the EAN-13 check. Odd 0-based positions count three times and the others once,
     * and the check digit is the distance from the sum up to the next multiple of ten. For
     * 1234567890128 the weighted sum is 26 + 66 = 92 and the next multiple is 100, so 8 is
     * expected and the string passes.
     */
    public static boolean isValidEan13(String s)
    {
        try {
            if (s.length() == 13) {
                String digits = s.substring(0, 12);
                int sum = 0;
                for (int i = 11; i >= 0; i--) {
                    int c = Integer.valueOf(digits.substring(i, i + 1));
                    if (i %2 != 0) {
                        c *= 3;
                    }
                    sum += c;
                }

                // distance of the weighted sum to the next multiple of ten
                int expectedCheckDigit = ((sum + 9)/10) *  10 - sum;
                int checkDigit = Integer.valueOf(s.substring(12, 13));
                return checkDigit == expectedCheckDigit;
            }

        } catch (NumberFormatException e) {
            // ignore and return false
        }

        // Reached for any length other than 13, and when a character does not parse as a number.
        return false;
    }



    //region Data structures

    protected static class TransactionLines {
        /**
         * Matching lines in the order of orderedLinesOfTx, not in the order of the identifiers.
         */
        protected List<TransactionLine> lines = new ArrayList<>();
        /**
         * pluNumber, salesType and course are copied from the first matching line, and every later
         * matching line is compared against them.
         */
        protected String pluNumber = null;
        protected SalesType salesType = null;
        protected Integer course = null;
        protected TransactionHeader header;

        /**
         * Retrieves transaction lines that belong to the same PLU and agrees on sales type.
         *
         * @throws IllegalArgumentException if the identified lines are not consistent PLU lines
         */
        public TransactionLines(TransactionLinesIdentifier lineIds, List orderedLinesOfTx) {
            // Lines that lineIds does not name are skipped. Each named line must be a PLU line; a
            // non-PLU line fails at once, before any comparison with earlier lines.
            for (TransactionLine txLine : (List<TransactionLine>) orderedLinesOfTx) {
                if (lineIds.containsId(txLine.id)) {
                    if (txLine.isForPLU()) {
                        lines.add(txLine);
                        if (pluNumber == null) {
                            pluNumber = txLine.pluNumber;
                            salesType = txLine.salesType;
                            course = txLine.course;
                        }
                        else {
                            if (!pluNumber.equals(txLine.pluNumber)) {
                                throw new IllegalArgumentException("Given transaction line IDs refer to different PLUs!");
                            }
                            else if (salesType != txLine.salesType) {
                                throw new IllegalArgumentException("Given transaction line IDs have different sale types!");
                            }
                            else if (course != txLine.course) {
                                throw new IllegalArgumentException("Given transaction line IDs have different courses!");
                            }
                        }
                    }
                    else {
                        throw new IllegalArgumentException("All given transaction line IDs must refer to PLU transaction lines!");
                    }
                }
            }

            // An identifier with no matching line leaves the count short and is rejected here.
            // With zero identifiers the check passes, and lines.get(0) below throws
            // IndexOutOfBoundsException.
            if (lines.size() != lineIds.getIdCount()) {
                throw new IllegalArgumentException("There were " + lineIds.getIdCount()
                        + " line ids given but only " + lines.size() + " lines could be found!");
            }

            // The first line's header stands for all collected lines; headers are not compared
            // across lines.
            header = lines.get(0).tx;
        }

        /**
         * Sums the integer quantities of the collected lines, e.g. lines of 2 and 3 give 5.
         */
        protected int getQuantityTotal() {
            int quantity = 0;
            for (TransactionLine txLine : lines) {
                quantity += txLine.quantity;
            }

            return quantity;
        }

    }

    protected static class CounterMap<T> {
        /**
         * LinkedHashMap keeps keys in first-added order, and keys() exposes that order as a live
         * view.
         */
        private Map<T, Integer> counts = new LinkedHashMap<>();

        /**
         * The first add for an element stores the amount; later adds increase the running count.
         * Negative amounts lower it, and a count may reach zero or below without its key being
         * removed.
         */
        public void add(T element, int amount) {
            if (!counts.containsKey(element)) {
                counts.put(element, amount);
            }
            else {
                counts.put(element, counts.get(element) + amount);
            }
        }

        public boolean containsKey(T elem) {
            return counts.containsKey(elem);
        }

        public int getCount(T key) {
            // Absent keys count as 0 rather than causing a null unboxing.
            return counts.containsKey(key) ? counts.get(key) : 0;
        }

        public Set<T> keys() {
            return counts.keySet();
        }
    }

    /**
     * A bill-producing step handed to executeExternalOperation; run may throw
     * IllegalPosOperationException.
     */
    public interface ExternalPosEngingeOperation {
        Bill run() throws IllegalPosOperationException;
    }
    //endregion

    //region PosEngine state control

    public synchronized void pause() {

        LOG.info("PosEngine.pause()");

        // Only the flag changes. Open bills and a running payment stay as they are, but
        // checkActive now rejects guarded operations.
        active = false;
    }

    public synchronized void resume() {

        LOG.info("PosEngine.resume()");

        active = true;
    }

    public synchronized boolean hasActiveBill() {

        // True only when a slot is selected and that slot holds a bill. A selected slot without a
        // bill gives false here but true from hasSelectedSlot.
        return saleState != null && saleState.hasAssignedBillSlot();
    }

    public synchronized Long getActiveBillId() {
        if (!hasActiveBill()) {
            return null;
        }

        return saleState.getBillId();
    }

    public synchronized boolean hasSelectedSlot() {
        return saleState != null && saleState.getBillSlot() != null;
    }

    /**
     * -1 when no slot is selected. Otherwise this is the List.indexOf position of the selected
     * slot in a freshly loaded slot list, which is also -1 if no element equals it.
     */
    public synchronized int getCurrentSlotIndex() {
        if (!hasSelectedSlot()) {
            return -1;
        }

        return getBillSlots().indexOf(saleState.getBillSlot());
    }


    protected void checkActive() throws IllegalPosOperationException {

        if (!active) {
            throw new IllegalPosOperationException("Cannot perform operation as pos engine is currently inactive!");
        }
    }

    protected void checkPayable() throws IllegalPosOperationException {
        // Checks run in order: control data exists, the POS is not LOCKED, a payment has started,
        // the selected slot holds a bill, and no combo clarification is pending. The first failing
        // check decides the message.
        PosControlData posControlData = controlDataDao.getPosControlData();
        if (posControlData == null)
            throw new IllegalPosOperationException("Cannot pay a bill because PosControlData is null!");
        if (posControlData.posState == PosState.LOCKED) {
            throw new IllegalPosOperationException("Cannot pay a bill because POS is locked!");
        }

        if (paymentState == null) {
            throw new IllegalPosOperationException("Cannot pay a bill because payment has not been started before!");
        }

        if (!saleState.hasAssignedBillSlot()) {
            throw new IllegalPosOperationException("Cannot pay a bill because no bill is active!");
        }

        if (saleState.hasComboSale()) {
            throw new IllegalPosOperationException("There are still open clarifications on combo sales!");
        }
    }

    //endregion

    //region Customer control

    public abstract Bill findBillByKey(String key, String value) throws IllegalPosOperationException;

    //endregion

    //region Loyalty control

    public synchronized void bookLoyaltyDiscount(Discount discount) throws IllegalPosOperationException {
        // Only allowed on a device whose role is LOYALTY_TERMINAL. The state is created on first
        // use, so all three loyalty bookings share one LoyaltyState, and each event carries that
        // same object.
        checkActive();
        if (!DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(configManager.getDeviceConfiguration().role)) {
            throw new IllegalPosOperationException("Cannot book loyalty points as the device is not configured as LOYALTY_TERMINAL!");
        }
        if (loyaltyState == null) {
            loyaltyState = new LoyaltyState();
        }
        loyaltyState.setDiscount(discount);
        fireEvent(new PosEvent.LoyaltyChangedEvent(nextSequenceNumber(), loyaltyState));
    }

    public synchronized void bookLoyaltyCode(String code) throws IllegalPosOperationException {
        // Same guard and lazy creation as bookLoyaltyDiscount; only the code in the shared state
        // is replaced.
        checkActive();
        if (!DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(configManager.getDeviceConfiguration().role)) {
            throw new IllegalPosOperationException("Cannot book loyalty points as the device is not configured as LOYALTY_TERMINAL!");
        }
        if (loyaltyState == null) {
            loyaltyState = new LoyaltyState();
        }
        loyaltyState.setCode(code);
        fireEvent(new PosEvent.LoyaltyChangedEvent(nextSequenceNumber(), loyaltyState));
    }

    public synchronized void bookLoyaltyAmount(BigMoney amount) throws IllegalPosOperationException {
        // Same guard and lazy creation as bookLoyaltyDiscount; only the credit in the shared state
        // is replaced.
        checkActive();
        if (!DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(configManager.getDeviceConfiguration().role)) {
            throw new IllegalPosOperationException("Cannot book loyalty points as the device is not configured as LOYALTY_TERMINAL!");
        }
        if (loyaltyState == null) {
            loyaltyState = new LoyaltyState();
        }
        loyaltyState.setCredit(amount);
        fireEvent(new PosEvent.LoyaltyChangedEvent(nextSequenceNumber(), loyaltyState));
    }

    //endregion

    //region General bill control

    public abstract Bill loadBill(long l);

    /**
     * Resolves the selected slot's bill id to a header and then to a Bill, and gives null if any
     * step finds nothing. During a payment it fills received from the typed amount and derives
     * change as received minus gross total, clamped at zero. For example, received 20.00 on a
     * total of 17.50 gives 2.50, while received 10.00 gives 0.00.
     */
    public synchronized  Bill getCurrentBill() {
        if (!hasActiveBill()) {
            return null;
        }
        TransactionHeader tx = loadTransactionHeader(saleState.getBillId());
        if (tx == null) {
            return null;
        }
        Bill b = loadBill(tx.id);
        if (b == null) {
            return null;
        }
        if (paymentState != null) {
            // Values already present on the loaded bill are kept; only null fields are filled from
            // the payment state.
            if (b.received == null) {
                b.received = paymentState.getAmount();
            }
            if (b.change == null && b. received != null) {
                b.change = b.received.minus(b.totalGross);
                if (b.change.isNegative()) {
                    b.change = engineConfiguration.zero();
                }

            }
        }
        LOG.info("Generated bill for transaction id " + b.id);
        return b;
    }

    public abstract void initialize();
    public abstract void openBill() throws IllegalPosOperationException;
    public abstract void postVoidLoyalty(long i, String s) throws VoidFailedException;

    public synchronized void voidBill() throws VoidFailedException {
        if (!saleState.hasAssignedBillSlot()) {
            return;
        }
        // The slot index is looked up before releaseVoidedBillSlot empties the slot. After that,
        // findSlotIndexOfBill would no longer find the bill and would return null.
        long billId = saleState.getBillId();
        Integer slotIndex = findSlotIndexOfBill(billId);
        // Lines are cleared first, so a VoidFailedException from clearBillLines leaves the payment
        // state and the slot untouched.
        clearBillLines(billId);
        paymentState = null;
        releaseVoidedBillSlot(billId);
        LOG.info("Voided bill with id " + billId);
        // The bill is loaded again after clearBillLines, so the event carries it as it is after
        // the lines were cleared.
        fireEvent(new PosEvent.BillVoidedEvent(nextSequenceNumber(), loadBill(billId), VoidType.TOTAL, slotIndex));
    }

    /**
     * Binds billId to the selected slot the first time that bill changes, and persists the slot.
     * Calling again with the same id does nothing, while a different id on an assigned slot throws
     * IllegalStateException. The selected slot must not be null.
     */
    void assignBillToCurrentSlot(Long billId) {
        BillSlot slot = saleState.getBillSlot();
        if (slot.isAssigned()) {
            if (!slot.getBillId().equals(billId)) {
                throw new IllegalStateException("A bill (id=" + billId
                        + ") has changed that is not assigned to the current slot (bill id in slot=" + slot.getBillId()
                        + ")!");
            }
        }
        else {
            int slotIndex = getCurrentSlotIndex();
            LOG.info("bill #" + billId + " newly assigned to slot " + slotIndex);
            slot.assign(billId);
            saveSlot(slotIndex, slot);
        }
    }

    /**
     * After settlement the slot is emptied and saved. SingleCashierSingleBill also logs the
     * cashier off and clears the slot's cashier. The bistro, restaurant and RestaurantMaster modes
     * additionally deselect the slot. Any other mode keeps the cashier on the slot and keeps the
     * slot selected.
     */
    protected void releaseSettledBillSlot(long billId) {
        BillSlot slot = saleState.getBillSlot();
        if (!slot.isAssigned()) {
            throw new IllegalStateException("A bill (id=" + billId
                    + ") has been settled although the current slot is not assigned!");
        }
        if (!slot.getBillId().equals(billId)) {
            throw new IllegalStateException("A bill (id=" + billId
                    + ") has been settled that is not assigned to the current slot (bill id in slot=" + slot.getBillId()
                    + ")!");
        }
        // Taken before the slot is deselected. Once setBillSlot(null) runs, getCurrentSlotIndex
        // returns -1 and the save below would be skipped.
        int slotIndex = getCurrentSlotIndex();
        slot.clear();
        if (isPosModeOneOf(PosMode.SingleCashierSingleBill)) {
            setCashierLoggedOn(false);
            slot.setCashierEmpNo(null);
            LOG.info("bill #" + billId + " settled, clearing current cashier");
        }
        else if (isPosModeOneOf( PosMode.SingleCashierBistro
                               , PosMode.MultiCashierBistro
                               , PosMode.SingleCashierRestaurant
                               , PosMode.MultiCashierRestaurant
                               , PosMode.RestaurantMaster)) {
            setCashierLoggedOn(false);
            slot.setCashierEmpNo(null);
            saleState.setBillSlot(null);
            LOG.info("bill #" + billId + " settled, clearing current slot and cashier");
        }
        // Skipped when the selected slot is not found in the persisted list.
        if (slotIndex >= 0) {
            saveSlot(slotIndex, slot);
        }
    }

    void releaseVoidedBillSlot(long billId) {
        // Drops any open combo sale first, then applies the same ownership checks as a settlement.
        // Unlike releaseSettledBillSlot, it keeps the slot's cashier and the slot selection.
        if (saleState.hasComboSale()) {
            saleState.clearComboSale();
        }
        BillSlot slot = saleState.getBillSlot();
        if (!slot.isAssigned()) {
            throw new IllegalStateException("A bill (id=" + billId
                    + ") has been voided although the current slot is not assigned!");
        }
        if (!slot.getBillId().equals(billId)) {
            throw new IllegalStateException("A bill (id=" + billId
                    + ") has been voided that is not assigned to the current slot (bill id in slot=" + slot.getBillId()
                    + ")!");
        }
        slot.clear();
        saveSlot(getCurrentSlotIndex(), slot);
    }

    public synchronized void clearUnassignedCashiers() {

        // Logs off cashiers who sit on slots without a bill. Each one gets a logoff posting, and
        // that slot is saved without a cashier under the same index.
        List billSlots = getBillSlots();
        for (int i=0;i<billSlots.size();i++) {
            BillSlot bs = (BillSlot) billSlots.get(i);
            if (!bs.isAssigned() && bs.getCashierEmpNo() != null) {
                // reset cashier with dummy logoff
                postCashierLogonOff(false, configManager.findCashierByEmpNo(bs.getCashierEmpNo()));
                bs.setCashierEmpNo(null);
                saveSlot(i, bs);
            }
        }
    }

    public synchronized Cashier getActiveCashier() {
        // Single-cashier modes and SelfCheckoutRetail take the cashier from the POS control data;
        // slot-based modes take it from the selected slot, and SingleCashierSingleBill counts as
        // slot-based here. Returns null when the mode is unset or not listed, or when no slot or
        // slot cashier exists.
        PosMode posMode = getPosMode();
        if (posMode == null) {
            return null;
        }
        else if (isPosModeOneOf(PosMode.SingleCashierCounter, PosMode.SingleCashierBistro,
                PosMode.SingleCashierRetail, PosMode.SingleCashierRestaurant,
                PosMode.SelfCheckoutRetail)) {
            PosControlData pos = controlDataDao.getPosControlData();
            return configManager.findCashierByEmpNo(pos.cashierEmpNo);
        }
        else if (isPosModeOneOf(PosMode.MultiCashierCounter, PosMode.SingleCashierSingleBill,
                PosMode.MultiCashierBistro, PosMode.MultiCashierRetail, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
            if (saleState != null) {
                BillSlot slot = saleState.getBillSlot();
                if (slot != null) {
                    if (slot.getCashierEmpNo() != null) {
                        return configManager.findCashierByEmpNo(slot.getCashierEmpNo());
                    }
                }
            }
        }
        return null;
    }

    public synchronized String[] getCashierPins() {
        // In single-cashier modes the active cashier's pin is the only entry. In multi-cashier
        // modes the distinct pins of the cashiers on all slots are collected, so a cashier on two
        // slots adds one pin. Every branch, and any other mode such as SelfCheckoutRetail, falls
        // back to defaultPins when no pin is found.
        if (isPosModeOneOf(PosMode.SingleCashierCounter, PosMode.SingleCashierSingleBill, PosMode.SingleCashierBistro,
                PosMode.SingleCashierRetail, PosMode.SingleCashierRestaurant)) {
            Cashier cashier = getActiveCashier();
            if (cashier != null && cashier.pin != null) {
                return new String[]{cashier.pin};
            }
            return defaultPins;
        }
        if (isPosModeOneOf(PosMode.MultiCashierCounter, PosMode.MultiCashierBistro, PosMode.MultiCashierRetail,
                PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
            Set empNos = new HashSet<>();
            for (BillSlot slot : getBillSlots()) {
                if (slot.getCashierEmpNo() != null) {
                    empNos.add(slot.getCashierEmpNo());
                }
            }
            Set pins = new HashSet<>();
            for (String empNo : (Set<String>) empNos) {
                Cashier cashier = configManager.findCashierByEmpNo(empNo);
                if (cashier != null && cashier.hasPin()) {
                    pins.add(cashier.pin);
                }
            }
            return !pins.isEmpty() ? (String[]) pins.toArray(new String[pins.size()]) : defaultPins;
        }
        return defaultPins;
    }

    public synchronized void fireScanReceived(String code) {
        // Only forwards the scanned code to the listener; no engine state changes.
        fireEvent(new PosEvent.ScanReceivedEvent(nextSequenceNumber(), code));
    }

    public abstract List<SlotNumberWithBillOverview> getOpenBills();

    //endregion

    //region Assortments / Combos

    public synchronized AssortmentClarificationRequest getAssortmentClarificationRequest() throws IllegalPosOperationException {

        return saleState.getOpenClarification();
    }

    public synchronized List<Product> getNonAssortmentProductList() throws IllegalPosOperationException {

        return saleState.getNonAssortmentProducts();
    }

    /**
     * The number of choices must lie between the request's start id and end id inclusive, and
     * every choice must be one of the offered products. With start 1 and end 2, one or two choices
     * pass, while none or three are rejected. If the combo still needs answers, the next request
     * goes to the UI; otherwise finishComboBill books the combo.
     */
    public synchronized void resolveAssortmentClarification(List choices) throws IllegalPosOperationException {

        checkActive();

        AssortmentClarificationRequest request = getAssortmentClarificationRequest();

        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot resolve assortment clarification as payment is currently active!");
        }

        if (choices == null || choices.size() < request.getStartId()) {
            throw new IllegalPosOperationException("Too few choices given!");
        }

        if (choices.size() > request.getEndId()) {
            throw new IllegalPosOperationException("Invalid choice amount for current clarification");
        }

        if (!request.getChoices().containsAll(choices)) {
            throw new IllegalPosOperationException("Invalid choice products for current clarification");
        }

        saleState.resolveAssortmentClarification(choices);
        LOG.info("Resolved assortment clarification for assortment " + request.getRequestName() + " with " + choices.size() + " choices");

        if (!saleState.isComboComplete()) {
            AssortmentClarificationRequest nextRequest = saleState.nextAssortmentClarification();
            LOG.info("Proceeding to next assortment clarification.");
            fireEvent(new PosEvent.AssortmentClarificationEvent(nextSequenceNumber(), nextRequest));
            LOG.info("Fired assortment clarification event to tell UI that Combo treatment must continue");
        }
        else {
            Bill bill = finishComboBill();
            // Cleared only after finishComboBill returns, so an exception there leaves the combo
            // sale in place.
            saleState.clearComboSale();
            LOG.info("Combo sale finished for transaction id " + bill.id);
            fireEvent(new PosEvent.BillChangedEvent(
                    nextSequenceNumber(), bill, PosEvent.BillChangedEvent.Reason.ASSORTMENT_CLARIFIED));
            LOG.info("Fired bill changed event to tell UI that Combo treatment is over bill#{}", bill.id);
        }
    }

    //endregion

    //region Bookkeeping (start/day/shift/cashier)

    public synchronized boolean isCashierActiveWithoutPayment() {
        return active && paymentState == null
                && (getActiveCashier() != null);
    }

    /**
     * Restaurant modes answer with the cashier logged on through logonRestaurantCashier; every
     * other mode uses getActiveCashier.
     */
    public synchronized Cashier getActiveCashierOrRestaurant() {
        return  isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)
            ? getRestaurantCashier()
            : getActiveCashier();
    }

    /**
     * Restaurant modes use the employee number kept as the sale state's last article text instead.
     * This cashier is stamped on new headers and on discount and tip lines.
     */
    public synchronized Cashier getEffectiveCashier() {
        return  isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)
            ? getRestaurantWaiter()
            : getActiveCashier();
    }

    /**
     * Joins tenant, store, POS, compact booking date and shift with slashes and ends with a slash.
     * For example, tenant 7, store 12, POS 3 and shift 2 give 7/12/3/ then the compact date, then
     * /2/. Requires control data with a booking date.
     */
    public String getBookingKey() {
        PosControlData posControlData = controlDataDao.getPosControlData();
        return String.format("%d/%d/%d/%s/%d/", configManager.getDeviceConfiguration().tenantId,
                                                configManager.getDeviceConfiguration().pos.store.number,
                                                configManager.getDeviceConfiguration().pos.posNumber,
                                                posControlData.bookingDate.toCompactString(),
                                                posControlData.shiftId);
    }

    abstract public void postCashierLogonOff(boolean login, Cashier cashier);

    //endregion

    //region Slot control

    public synchronized int getSlotCount() {
        return getBillSlots().size();
    }

    public synchronized Cashier getSlotCashier(int idx) {
        // idx must be a valid slot index, or List.get throws IndexOutOfBoundsException. Gives null
        // when the slot has no cashier.
        final String cashierEmpNo = getBillSlots().get(idx).getCashierEmpNo();
        if (cashierEmpNo != null) {
            return configManager.findCashierByEmpNo(cashierEmpNo);
        }
        else {
            return null;
        }
    }

    public synchronized void logoffRestaurantCashier() {
        if (saleState != null) {
            // A logoff transaction is posted only when the device is configured, the
            // posEngine.restaurantLogonOff.postTx parameter is on and a restaurant cashier is set.
            // Either way the cashier is cleared and the event fires with a null cashier.
            if (configManager.isConfigured()
                    && configManager.getDeviceConfiguration().specialParamBool("posEngine.restaurantLogonOff.postTx")
                    && saleState.getArticleText() != null) {

                postCashierLogonOff(false, configManager.findCashierByEmpNo(saleState.getArticleText()));
            }

            saleState.setArticleText(null);
            fireEvent(new PosEvent.RestaurantCahierLogonOffEvent(nextSequenceNumber(), null));
            LOG.info("logged off restaurant mode cashier");
        } else {
            LOG.warn("SaleState is null. Whats this?");
        }
    }

    public synchronized boolean isSlotAssigned(int idx) {
        final List slots = getBillSlots();
        // Out-of-range indices give false and log a warning instead of throwing.
        if (slots != null && idx >= 0 && idx < slots.size()) {
            return ((BillSlot) slots.get(idx)).isAssigned();
        }
        else {
            LOG.warn("getSlotAssignment: requested illegal slotindex " + idx + " (we have " + slots.size() + " slots)");
            return false;
        }
    }

    public synchronized boolean isSlotOccupied(int slot) {
        // Occupied means holding a bill or a logged-on cashier; findFreeSlotFrom, getSlot and
        // moveToSlot rely on this test.
        return isSlotAssigned(slot) || (getSlotCashier(slot) != null);
    }

    public synchronized void logonCashierToSlot(Cashier cashier) throws IllegalPosOperationException {
        // Puts the cashier on the selected slot, which must hold neither a bill nor a cashier, and
        // only in the slot-based modes. After saving, switchToSlot runs its own checks and fires
        // SlotSwitchedEvent, and only then is the cashier marked logged on.
        if (cashier == null) {
            throw new IllegalPosOperationException("tried to logon null cashier");
        }
        if (!active || paymentState != null) {
            throw new IllegalPosOperationException("tried to logon cashier while inactive or during payment");
        }
        if (!isPosModeOneOf(  PosMode.MultiCashierCounter
                            , PosMode.MultiCashierRetail
                            , PosMode.SingleCashierSingleBill
                            , PosMode.MultiCashierRestaurant
                            , PosMode.RestaurantMaster ) ) {
            throw new IllegalPosOperationException("tried to logon cashier-to-slot while in PosMode" + getPosMode());
        }

        final int slotIdx = getCurrentSlotIndex();
        BillSlot slot = saleState.getBillSlot();
        if (slot == null) {
            throw new IllegalPosOperationException("tried to logon cashier-to-slot to null slot");
        }
        if (slot.getCashierEmpNo() != null || slot.isAssigned()) {
            throw new IllegalPosOperationException("tried to logon cashier#" + cashier.empNo
                                                   + " to slot already assigned to cashier#" + slot.getCashierEmpNo()
                                                   + " bill#" + slot.getBillId());
        }

        slot.setCashierEmpNo(cashier.empNo);
        saveSlot(getCurrentSlotIndex(), slot);
        LOG.info("logged on cashier " + cashier.name + " (#" + cashier.empNo + ") to slot #" + slotIdx);
        switchToSlot(slotIdx);
        setCashierLoggedOn(true);
    }

    public synchronized void logoffCashierFromSlot(Cashier cashierToLogoff, int slotIdx) throws IllegalPosOperationException {
        // Accepts fewer modes than logonCashierToSlot, so restaurant modes are refused. The slot
        // must have a cashier and no bill. slotIdx is used as given, so an out-of-range index
        // makes List.get throw. The selected slot does not change, and the event carries no bill.
        if (cashierToLogoff == null) {
            throw new IllegalPosOperationException("tried to logoff null cashier");
        }
        if (!active || paymentState != null) {
            throw new IllegalPosOperationException("tried to logoff cashier while inactive or during payment");
        }
        if (!isPosModeOneOf(  PosMode.MultiCashierCounter
                            , PosMode.MultiCashierRetail
                            , PosMode.SingleCashierSingleBill )) {
            throw new IllegalPosOperationException("tried to logoff cashier-to-slot while in PosMode" + getPosMode());
        }
        BillSlot slot = getBillSlots().get(slotIdx);
        if (slot.getCashierEmpNo()==null) {
            throw new IllegalPosOperationException("tried to logoff cashier#" + cashierToLogoff.empNo
                                                   + " from slot already unassigned");
        }

        if (slot.isAssigned()) {
            throw new IllegalPosOperationException("tried to logon cashier#" + cashierToLogoff.empNo
                                                   + " from slot with active bill");
        }
        setCashierLoggedOn(false);

        slot.setCashierEmpNo(null);
        saveSlot(slotIdx, slot);
        LOG.info("logged off cashier " + cashierToLogoff.name + " (#" + cashierToLogoff.empNo + ") from slot #" + slotIdx);
        fireEvent(new PosEvent.SlotSwitchedEvent(nextSequenceNumber(), null));
    }

    protected void saveSlot(int idx, BillSlot billSlot) {
        // A read-modify-write of the persisted control data: the slot replaces the entry at idx
        // and the whole record is written back. idx must lie within the list, otherwise List.set
        // throws.
        PosControlData pos = controlDataDao.getPosControlData();
        pos.billSlots.set(idx, billSlot);
        controlDataDao.updatePosControlData(pos);
    }

    public synchronized void logonCashierToNewSlot(Cashier cashierToLogon, int slotIdx) throws IllegalPosOperationException {
        // Puts the cashier on the slot at slotIdx rather than on the selected one. That slot must
        // be in range and hold neither a bill nor a cashier, and it is then selected through
        // switchToSlot.
        if (slotIdx < 0 || slotIdx >= getSlotCount()) {
            throw new IllegalPosOperationException("tried to logon to out-of-bound-slot " + slotIdx
                                                   + " (of " + getSlotCount() + ")");
        }
        BillSlot toOccupy = getBillSlots().get(slotIdx);
        if (toOccupy.isAssigned() || toOccupy.getCashierEmpNo() != null) {
            throw new IllegalPosOperationException("tried to logon to occupied slot " + slotIdx
                                                   + " bill=" + toOccupy.getBillId() + " cashier=" + toOccupy.getCashierEmpNo());
        }

        toOccupy.setCashierEmpNo(cashierToLogon.empNo);
        saveSlot(slotIdx, toOccupy);
        LOG.info("logged on cashier " + cashierToLogon.name + " (#" + cashierToLogon.empNo + ") to new slot #" + slotIdx);
        switchToSlot(slotIdx);
        setCashierLoggedOn(true);
    }

    public synchronized void logonRestaurantCashier(Cashier cashier) {
        // Stores the cashier's employee number in the sale state's article text, which
        // getRestaurantCashier reads back. The logon transaction is posted after the event, and
        // only when posEngine.restaurantLogonOff.postTx is set. Without a sale state nothing
        // happens.
        if (saleState != null) {
            saleState.setArticleText(cashier.empNo);
            fireEvent(new PosEvent.RestaurantCahierLogonOffEvent(nextSequenceNumber(), cashier));
            LOG.info("logged on restaurant mode cashier " + cashier.name + " (#" + cashier.empNo + ")");

            if (configManager.isConfigured()
                    && configManager.getDeviceConfiguration().specialParamBool("posEngine.restaurantLogonOff.postTx")) {
                postCashierLogonOff(true, cashier);
            }
        }
    }

    public abstract Bill addBillPayment(final Bill bill, BigMoney amount, BigMoney received,
                                        PaymentType paymentType, String paymentReference, String note)
            throws IllegalPosOperationException;

    public Cashier getRestaurantCashier() {
        // Null without a sale state; otherwise the result of findCashierByEmpNo for the stored
        // employee number.
        return saleState != null ? configManager.findCashierByEmpNo(saleState.getArticleText()) : null;
    }

    public Cashier getRestaurantWaiter() {
        // Reads the last article text, whereas getRestaurantCashier reads the current one.
        return saleState != null ? configManager.findCashierByEmpNo(saleState.getLastArticleText()) : null;
    }

    public synchronized void switchToSlot(int idx) throws IllegalPosOperationException {

        checkActive();

        // Refuses during a payment, while a combo sale is open, and for an index outside the slot
        // list.
        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot switch slot as payment is currently active!");
        }

        if (saleState.hasComboSale()) {
            throw new IllegalPosOperationException("There are still open clarifications on combo sales!");
        }

        final List slots = getBillSlots();
        if (idx < 0 || idx >= slots.size()) {
            throw new IllegalPosOperationException("Cannot switch to slot with index " + idx + "! "
                    + "Currently, there are " + slots.size() + " slots.");
        }

        BillSlot slot = (BillSlot) slots.get(idx);

        // In restaurant modes a slot owned by another cashier needs TablesAllAccess. A restaurant
        // cashier without that permission may open free slots and their own, but a slot with a
        // different cashier number throws. With no restaurant cashier, any slot that has a cashier
        // throws.
        if (isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
            Cashier restaurantCashier = getRestaurantCashier();
            if ((restaurantCashier == null
                || !restaurantCashier.may(Cashier.CashierPermission.TablesAllAccess))
                && slot.getCashierEmpNo() != null) {
                if (restaurantCashier == null || !slot.getCashierEmpNo().equals(restaurantCashier.empNo)) {
                    throw new IllegalPosOperationException("Cannot switch to slot with index " + idx + "! "
                        + "It belongs to another cashier");
                }
            }
        }

        saleState.setBillSlot(slot);

        LOG.info("Switched to slot " + idx);

        // Adapt the logged-on cashier to the cashier of the selected slot
        if (!isPosModeOneOf(  PosMode.SingleCashierCounter
                            , PosMode.SingleCashierRetail
                            , PosMode.SingleCashierBistro
                            , PosMode.SingleCashierRestaurant )) {
            // A slot without a cashier leaves the POS control data's cashier as it was.
            String slotCashierEmpNo = ((BillSlot) slots.get(idx)).getCashierEmpNo();
            if (slotCashierEmpNo != null) {
                PosControlData pos = controlDataDao.getPosControlData();
                pos.cashierEmpNo = slotCashierEmpNo;
                controlDataDao.updatePosControlData(pos);
            }
        }

        // getCurrentBill gives null when the new slot has no bill yet.
        fireEvent(new PosEvent.SlotSwitchedEvent(nextSequenceNumber(), getCurrentBill()));
    }

    public synchronized void moveToSlot(Integer slotIndex, Cashier cashier) throws IllegalPosOperationException {

        // Moves the selected slot's bill and cashier to slotIndex. When slotIndex is null or
        // equals the current index, only the cashier changes and the slot is saved in place.
        checkActive();

        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot move slot as payment is currently active!");
        }

        if (saleState.hasComboSale()) {
            throw new IllegalPosOperationException("There are still open clarifications on combo sales!");
        }

        BillSlot oldSlot = saleState.getBillSlot();
        int moveFromIdx = getBillSlots().indexOf(oldSlot);

        // if a cashier is passed switch the cashier to the current oldSlot
        if (cashier != null ) oldSlot.setCashierEmpNo(cashier.empNo);

        // if the moveToIdx is identical to the moveFromIdx dont move the oldSlot just switch the cashier
        if (slotIndex != null && slotIndex != moveFromIdx ) {

            // The target must be in range and hold neither a bill nor a cashier.
            if (slotIndex < 0 || slotIndex >= getBillSlots().size()) {
                throw new IllegalPosOperationException("Cannot move to slot with index " + slotIndex + "! "
                    + "Currently, there are " + getBillSlots().size() + " slots.");
            }

            if (isSlotOccupied(slotIndex)) {
                BillSlot occupiedSlot = getBillSlots().get(slotIndex);
                throw new IllegalPosOperationException("Cannot move to slot with index " + slotIndex + " occupied by"
                        + " cashier=" + occupiedSlot.getCashierEmpNo() + " bill=" + occupiedSlot.getBillId());
            }

            // free the old slot
            saveSlot(moveFromIdx, new BillSlot());

            // store the bill in the new slot
            saveSlot(slotIndex, oldSlot);

            // saleState still refers to the same slot object, which now sits at the new index, so
            // the selection follows the bill.
            LOG.info("bill#" + oldSlot.getBillId() + " moved from old slot#" +moveFromIdx+
                " to new slot#" + slotIndex + "cashier=" + oldSlot.getCashierEmpNo() );
        }
        else {
            saveSlot(moveFromIdx, oldSlot);

            LOG.info("bill#" + oldSlot.getBillId() + " new cashier=" + (cashier != null ? cashier.empNo : null)
                + " without slot switch");
        }

        fireEvent(new PosEvent.SlotSwitchedEvent(nextSequenceNumber(), getCurrentBill()));
    }

    public Integer findSlotIndexOfBill(long billId) {

        // Linear scan that gives null, not -1, when no slot holds billId. The boxed id is unboxed
        // for the comparison, so values are compared rather than references.
        List slots = getBillSlots();
        for (int i = 0; i < slots.size(); i++) {
            BillSlot billSlot = (BillSlot) slots.get(i);
            if (billSlot != null && billSlot.getBillId() != null && billSlot.getBillId() == billId) {
                return i;
            }
        }

        return null;
    }

    public synchronized int findFreeSlot() throws IllegalPosOperationException {
        // Starts the search at the selected slot. With no slot selected, getCurrentSlotIndex gives
        // -1, so the search starts at the last slot.
        return findFreeSlotFrom(getCurrentSlotIndex());
    }

    public synchronized int findFreeSlotFrom(int idx) throws IllegalPosOperationException {
        // Searches upward from idx to the end, then back down from idx. For example, with 5 slots
        // and idx 2 it checks 2, 3, 4, then 2, 1. Throws when every checked slot is occupied.
        if (idx < 0)
            idx = getSlotCount() - 1;

        for (int i = idx; i < getSlotCount(); i++) {
            if (!isSlotOccupied(i)) {
                return i;
            }
        }
        for (int i = idx; i > 0; i--) {
            if (!isSlotOccupied(i)) {
                return i;
            }
        }
        throw new IllegalPosOperationException("no free slots");
    }

    public List<BillSlot> getBillSlots() {

        // Each call reads the control data again and wraps its slot list as read-only, so slot
        // changes have to go through saveSlot.
        return Collections.unmodifiableList(controlDataDao.getPosControlData().billSlots);
    }

    public abstract void setPaymentType(PaymentType paymentType) throws IllegalPosOperationException;

    public abstract void addCardPayment(PaymentType type, String cardName, String locationId, String user)
            throws IllegalPosOperationException;

    public abstract void setCashierLoggedOn(boolean onOff);

    //endregion

    //region Slot course control

    public abstract Date getTransactionDate(long txId, int forSlotNumber);

    public Integer getCurrentCourse() {

        // The course is the sale state's forSlotNumber; switchToNoSlot and clearSelectedSlot set
        // it to null.
        return saleState.getForSlotNumber();
    }

    public void setCurrentCourse(Integer forSlotNumber) {

        saleState.setForSlotNumber(forSlotNumber);
    }

    public boolean hasOpenClarifications() {

        return saleState.hasComboSale();
    }

    //endregion

    //region Transfer objects

    public abstract Bill toBill(TransactionHeader tx);

    protected List toBills(List txHeads) {
        // Keeps the order of the headers and skips any whose bill cannot be loaded, so the result
        // can be shorter than the input.
        List bills = new ArrayList<>();
        for (TransactionHeader txHead : (List<TransactionHeader>) txHeads) {

            Bill bill = loadBill(txHead.id);
            if (bill != null) {
                bills.add(bill);
            }
        }

        return bills;
    }

    protected TransactionHeader createTransactionHeader() {
        // Builds a SALE header stamped with device, store and POS data, the current time, and the
        // booking date and shift from the control data. The cashier is the effective one, with the
        // control data's cashier as fallback. That fallback must resolve, because its employee
        // number and name are read.
        PosControlData posControlData = controlDataDao.getPosControlData();
        DeviceConfiguration deviceConfiguration = configManager.getDeviceConfiguration();
        Cashier cashier = getEffectiveCashier();
        if (cashier == null) {
            cashier = configManager.findCashierByEmpNo(posControlData.cashierEmpNo);
            LOG.warn("createPosTransaction: no active slot or restaurant mode cashier, fallbacked to " + cashier);
        }
        TransactionHeader header = new TransactionHeader();
        header.posVersion = deviceConfiguration.softwareVersion;
        header.deviceId = deviceConfiguration.deviceId;
        header.deviceDescription = deviceConfiguration.deviceDescription;
        Pos pos = deviceConfiguration.pos;
        header.storeNumber = pos.store.number;
        header.posNumber = pos.posNumber;
        header.type = TransactionType.SALE;
        header.startTime = new Date();
        header.cashierEmpNo = cashier.empNo;
        header.cashierName = cashier.name;
        header.bookingDate = posControlData.bookingDate.toString();
        header.shiftId = posControlData.shiftId;
        return header;
    }

    //endregion

    //region Sale control

    protected PLU checkPluSellable(long pluId, BigDecimal fraction) throws MasterDataException, IllegalPosOperationException {

        // Checks run from engine state to master data: active, no payment, no open combo, the PLU
        // exists, it has a product, and it has a tax base price. Only then are the fraction rules
        // applied.
        checkActive();

        if (paymentState != null) {
            throw new IllegalPosOperationException("Cannot sell PLU as payment is currently active!");
        }

        if (saleState.hasComboSale()) {
            throw new IllegalPosOperationException("There are still open clarifications on combo sales!");
        }

        PLU plu = configManager.findPlu(pluId);
        if (plu == null) {
            throw new MasterDataException(MasterDataException.Reason.PLU_DOES_NOT_EXIST,
                    "PLU with id " + pluId + " does not exist!");
        }

        if (plu.product == null) {
            throw new MasterDataException(MasterDataException.Reason.PLU_WITHOUT_PRODUCT,
                    "PLU " + plu.number + " does not have an associated product!");
        }

        if (!taxCalculator.hasTaxBasePrice(pluId)) {
            throw new MasterDataException(MasterDataException.Reason.INSUFFICIENT_TAX_DATA,
                    "PLU " + plu.number + " does not have fully valid information as needed by tax calculator!");
        }

        // A fraction is allowed only for a plain PLU that is not measured in pieces, and it must
        // be positive. For example, 0.5 of a weighed product passes, while 0.5 of a piece product,
        // 0, or a combo PLU is rejected. A null fraction skips these rules.
        if (fraction != null) {
            if (!plu.product.isPlainPlu()) {
                throw new IllegalPosOperationException("Cannot sell combo PLU " + plu.number + " with fraction input!");
            }
            if (fraction.compareTo(BigDecimal.ZERO) <= 0) {
                throw new IllegalPosOperationException("Cannot sell PLU " + plu.number
                        + " with negative or zero fraction input!");
            }
            if (plu.isMeasuredInPieces()) {
                throw new IllegalPosOperationException("Cannot sell PLU " + plu.number
                        + " that is based on pieces with fraction input!");
            }
        }

        return plu;
    }

    //endregion

    //region Payment control

    public synchronized void startPayment() throws IllegalPosOperationException {
        // Every throwable, IllegalPosOperationException included, leaves through sneakyThrow
        // unchanged.
        try {
            checkActive();

            if (paymentState != null) {
                throw new IllegalPosOperationException("Cannot start payment as it is currently already active!");
            }

            // Payment may start without a sale state; when one exists, its selected slot must hold
            // a bill.
            if (saleState != null && !saleState.hasAssignedBillSlot()) {
                throw new IllegalPosOperationException("Cannot start payment as no current bill!");
            }

            // Initialize the state for payment.
            // Howsomever, the total amount does not need to be stored at this point.
            paymentState = new PaymentState(engineConfiguration.zero(), engineConfiguration.maximumAmountForMoneyReceived);

            LOG.info("Started payment.");
        }
        catch(Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    public synchronized boolean isPaymentActive() {
        return active && paymentState != null;
    }

    public synchronized void cancelPayment() throws IllegalPosOperationException {

        // Dropping the state discards the typed amount, the discounts and the tip in one step. No
        // event is fired.
        checkActive();

        paymentState = null;
        LOG.info("Canceled payment.");
    }

    public abstract void finishPayment() throws IllegalPosOperationException, PaymentFailedException;

    public synchronized void payInFull() throws IllegalPosOperationException, PaymentFailedException {

        checkActive();
        // checkPayable makes sure a bill and a payment exist before getCurrentBill is read for the
        // total.
        checkPayable();

        BigDecimal total = getCurrentBill().totalGross.getAmount();
        BigDecimal zero = BigDecimal.ZERO;
        // A negative total, e.g. -5.00 on a return, is paid with 0.00 received, because
        // replaceReceivedMoney rejects negative values.
        if (total.compareTo(zero) >= 0) {
            replaceReceivedMoney(total);
        }
        else {
            replaceReceivedMoney(zero);
        }

        // Received now equals the total (or zero), and finishPayment completes the payment from
        // there.
        finishPayment();
    }

    public synchronized void addToReceivedMoney(int digit) throws IllegalPosOperationException {

        checkActive();

        if (paymentState == null) {
            throw new IllegalPosOperationException("Cannot append number to received money as payment is currently not active!");
        }

        // The digit arithmetic lives in PaymentState. The event's bill has received and change
        // recomputed by getCurrentBill.
        paymentState.appendDigit(digit);

        LOG.info("Added " + digit + " to received money. Value is now: " + paymentState.getAmount());

        fireEvent(new PosEvent.BillChangedEvent(
                nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.PAYMENT_CHANGED));
    }

    public synchronized void removeLastReceivedDigit() throws IllegalPosOperationException {

        checkActive();

        if (paymentState == null) {
            throw new IllegalPosOperationException("Cannot remove last number from received money as payment is currently not active!");
        }

        // Delegates the digit removal to PaymentState, then fires PAYMENT_CHANGED just like
        // appending.
        paymentState.dropLastDigit();

        LOG.info("Remove last number from received money. Value is now: " + paymentState.getAmount());

        fireEvent(new PosEvent.BillChangedEvent(
                nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.PAYMENT_CHANGED));
    }

    public synchronized void scaleReceivedMoneyUp(int numZeros) throws IllegalPosOperationException {

        checkActive();

        if (paymentState == null) {
            throw new IllegalPosOperationException("Cannot scale up received money as payment is currently not active!");
        }

        // Delegates the scaling to PaymentState, then fires PAYMENT_CHANGED just like appending.
        paymentState.scaleUp(numZeros);

        LOG.info("Scaled received money up by " + numZeros + ". Value is now: " + paymentState.getAmount());

        fireEvent(new PosEvent.BillChangedEvent(
                nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.PAYMENT_CHANGED));
    }

    public synchronized void replaceReceivedMoney(BigDecimal received) throws IllegalPosOperationException {
        try {
            checkActive();

            if (paymentState == null) {
                throw new IllegalPosOperationException("Cannot replace amount of received money as payment is currently not active!");
            }

            // Zero is accepted. A null or negative value throws IllegalArgumentException, which
            // sneakyThrow passes on unchanged, just like the checked exceptions.
            if (received == null || received.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Given null or negative value for received money: " + received);
            }

            paymentState.setReceived(received);

            LOG.info("Replaced received money. Value is now: " + paymentState.getAmount());

            fireEvent(new PosEvent.BillChangedEvent(
                    nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.PAYMENT_CHANGED));
        }
        catch(Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    abstract public long getPositionId(Bill b, Bill.BillPosition bp);

    public void setPaymentId(Long paymentId) {
        // Ignored when no payment is running; getPaymentId then gives null.
        if (paymentState != null) {
            paymentState.setReceiptNumber(paymentId);
        }
    }

    public Long getPaymentId() {
        return paymentState != null ? paymentState.getReceiptNumber() : null;
    }

    public void setPaymentNote(String note) {
        if (paymentState != null) {
            paymentState.setNote(note);
        }
    }

    public String getPaymentNote() {
        return paymentState != null ? paymentState.getNote() : null;
    }

    public abstract void setReceiptCode(String code) throws IllegalPosOperationException;

    public abstract void addTipPayment(BigMoney amount, BigMoney received, String paymentReference) throws IllegalPosOperationException;

    public abstract Bill executeExternalOperation(final Bill bill, final Integer slotIndex,
        ExternalPosEngingeOperation extPosEngOp, String paymentReference) throws IllegalPosOperationException;

    public boolean isClient() {
        // The engine is a client exactly when it is a PosEngineClient subclass.
        return this instanceof PosEngineClient;
    }

    public abstract LoyaltyState loadLoyaltyState(long tx);

    public synchronized boolean hasPaymentDiscounts() {

        return paymentState != null && !paymentState.getDiscounts().isEmpty();
    }

    /**
     * Turns the payment discount into one negative line per tax rate, each with quantity 1, the
     * discount's name and the effective cashier. Without discounts the list is empty.
     */
    protected List createLinesForDiscounts(TransactionData data) {

        final List lines = new ArrayList<>();

        if (!hasPaymentDiscounts()) {
            return lines;
        }

        if (paymentState.getDiscounts().size() > 1) {
            // More than one discount throws UnsupportedOperationException, unchecked, rather than
            // IllegalPosOperationException.
            throw new UnsupportedOperationException("Currently, only a single discount can be handled by the POS engine!");
        }

        final Discount discount = (Discount) paymentState.getDiscounts().get(0);

        // The factor is derived from the gross sum of all lines and then applied to each tax
        // rate's gross share.
        final BigDecimal discountFactor = discount.getDiscountFactor(taxCalculator.sumGrossPrices(data.getTransactionLines()));

        BigMoney totalDiscountFullPrecision = BigMoney.zero(engineConfiguration.currencyUnit, taxCalculator.getScale());
        BigMoney totalDiscountRounded = BigMoney.zero(engineConfiguration.currencyUnit, engineConfiguration.currencyUnit.getDecimalPlaces());

        final Map<BigDecimal, BigMoney> gross_by_tax = taxCalculator.getTaxGrossByRate(data);

        for (Map.Entry<BigDecimal, BigMoney> r_and_gross : gross_by_tax.entrySet()) {

            final TransactionLine line = new TransactionLine();
            line.tx = data.txHeader;
            line.createTime = new Date();

            Cashier cashier1 = getEffectiveCashier();
            if (cashier1 != null) {
                line.cashierName = cashier1.name;
                line.cashierEmpNo = cashier1.empNo;
            }

            line.discountName = discount.name;

            // The full-precision amount keeps the tax calculator's scale, and the rounded one uses
            // the currency's decimal places. Only the rounded value, negated and rescaled, goes on
            // the line.
            BigMoney discountFullPrecision = r_and_gross.getValue().multiplyRetainScale(discountFactor, taxCalculator.getRoundingMode());
            BigMoney discountRounded = discountFullPrecision.withScale(discountFullPrecision.getCurrencyUnit().getDecimalPlaces(), taxCalculator.getRoundingMode());

            line.setPriceGross((discountRounded.withScale(taxCalculator.getScale())).negated());
            line.taxRate = r_and_gross.getKey();
            line.quantity = 1;

            totalDiscountFullPrecision = totalDiscountFullPrecision.plus(discountFullPrecision);
            totalDiscountRounded = totalDiscountRounded.plus(discountRounded);

            LOG.info("createTransactionLinesForDiscounts: r=" + r_and_gross.getKey() + " discountFullPrecision=" + discountFullPrecision + " discountRounded=" + discountRounded);

            lines.add(line);
        }

        // Rounding each line can differ from rounding the total. With half-up rounding, factor 0.1
        // and two rates of 10.05 gross each, each line gets 1.005 rounded to 1.01, or 2.02
        // together, while the total 2.010 rounds to 2.01. The deviation 2.01 - 2.02 = -0.01 is
        // subtracted from the first line, turning -1.01 into -1.00, so the lines sum to -2.01.
        BigMoney normalizedTotalDiscountRounded = totalDiscountFullPrecision.withScale(engineConfiguration.currencyUnit.getDecimalPlaces(), taxCalculator.getRoundingMode());
        BigMoney totalDiscountDeviation = normalizedTotalDiscountRounded.minus(totalDiscountRounded);
        LOG.info("createTransactionLinesForDiscounts: totalDiscountDeviation=" + totalDiscountDeviation + " totalDiscountFullPrecision=" + totalDiscountFullPrecision + " totalDiscountRounded=" + totalDiscountRounded);

        // Only the first line in the tax map's iteration order absorbs the difference, so the
        // lines add up to the rounded full-precision total.
        if (!totalDiscountDeviation.isZero() && lines.size() > 0) {

            // compensate the rounding deviation on the first line
            final TransactionLine firstLine = (TransactionLine) lines.remove(0);
            BigMoney tweaked = firstLine.getPriceGross().minus(totalDiscountDeviation);
            LOG.info("createTransactionLinesForDiscounts: adjusting r=" + firstLine.taxRate + " gross=" + firstLine.getPriceGross() + " -> " + tweaked);
            firstLine.setPriceGross(tweaked);

            lines.add(0, firstLine);
        }

        for (TransactionLine line : (List<TransactionLine>) lines) {
            LOG.info("createTransactionLinesForDiscounts final r=" + line.taxRate + " gross=" + line.getPriceGross());
        }

        return lines;
    }

    protected TransactionLine createTipLine(TransactionData data) {

        // Books the tip as one line priced at the tip amount, using the PLU found by code for the
        // product name, the cash-flow name and the product tax's valueR1 rate and name. Returns
        // null without a tip or when that PLU is missing. paymentState must be set.
        if (!paymentState.hasTip()) {
            return null;
        }

        PLU plu = configManager.findPluByCode("TRINKG");
        if (plu == null) {
            LOG.warn("tip booked but no TRINKG plu");
            return null;
        }

        final TransactionLine line = new TransactionLine();
        line.tx = data.txHeader;
        line.createTime = new Date();

        Cashier cashier = getEffectiveCashier();
        if (cashier != null) {
            line.cashierName = cashier.name;
            line.cashierEmpNo = cashier.empNo;
        }

        Product product = plu.product;
        line.productName = product.name;
        line.cashFlowName = product.type.name();
        line.setPriceGross(paymentState.getTip());
        Tax tax = plu.product.tax;
        line.taxRate = tax.valueR1;
        line.taxName = tax.name;
        line.quantity = 1;

        return line;
    }

    public synchronized void applyDiscount(Discount discountSI) throws IllegalPosOperationException {
        try {
            checkActive();

            if (paymentState == null) {
                throw new IllegalPosOperationException("Cannot check discounts as payment is currently not active!");
            }

            // Discounts collect in the payment state; createLinesForDiscounts later accepts only
            // one of them.
            paymentState.addDiscount(discountSI);

            LOG.info("Applied discount: " + discountSI.name);

            fireEvent(new PosEvent.BillChangedEvent(
                    nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.DISCOUNT_APPLIED));
        }
        catch(Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    public synchronized void applyTip(BigMoney tip) {
        try {
            checkActive();

            if (paymentState == null) {
                throw new IllegalPosOperationException("Cannot check tip as payment is currently not active!");
            }

            // The optional posEngine.tip.maxAmount parameter caps the tip: with 5.00 configured, a
            // tip of 6.00 throws while 5.00 passes. A blank or unparsable parameter sets no cap,
            // and a null tip skips the check and is stored as given.
            String maxTip = configManager.getDeviceConfiguration().specialParam("posEngine.tip.maxAmount");
            if (tip != null && StringHelper.hasText(maxTip)) {
                BigDecimal maxAmount = StringHelper.parseDecimal(maxTip, null);
                if (maxAmount != null && maxAmount.compareTo(tip.getAmount()) < 0) {
                    throw new IllegalPosOperationException("tip exceeds maximum " + maxAmount);
                }
            }

            paymentState.setTip(tip);

            LOG.info("Applied tip: " + tip);

            fireEvent(new PosEvent.BillChangedEvent(
                    nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.TIP_APPLIED));
        }
        catch(Throwable cause) {
            // The signature declares no exception, yet IllegalPosOperationException still reaches
            // callers through sneakyThrow.
            throw sneakyThrow(cause);
        }
    }

    public synchronized void resetPayment() {

        if (paymentState != null) {
            // Clears only the suspended mark set by startCashPayment; the amount, discounts and
            // tip remain.
            paymentState.clearSuspended();
        }
    }

    public synchronized PaymentMode getPaymentMode() {
        return engineConfiguration.paymentMode;
    }

    public synchronized boolean isInvoicePaymentAvailable() {
        // False on a client engine even when invoice payment is configured.
        return engineConfiguration != null && engineConfiguration.invoicePaymentAvailable && !isClient();
    }

    public synchronized  boolean isOpiCardPayment() {
        // OPI also needs a non-empty card payment configuration in addition to the type.
        return engineConfiguration != null
                && engineConfiguration.cardPaymentType == PosCardPaymentType.OPI
                && engineConfiguration.cardPaymentConfig != null
                && !engineConfiguration.cardPaymentConfig.isEmpty();
    }

    public synchronized  boolean isManualCardPayment() {
        return engineConfiguration.cardPaymentType == PosCardPaymentType.Manual;
    }


    public synchronized  void startCashPayment() throws IllegalPosOperationException {
        // startPayment throws if a payment already runs, so the mark is only ever set on a fresh
        // state.
        startPayment();
        paymentState.markSuspended();
    }

    public abstract Long bookOnlineAccountCharge(BigMoney amount, String authCode, Long draftId,
        PaymentType paymentType, String paymentReference, String cardName, String locationId)
            throws IllegalPosOperationException;

    public synchronized  void startCardPayment() throws IllegalPosOperationException {
        // Same as startCashPayment, but sets the completed mark instead.
        startPayment();
        paymentState.markCompleted();
    }

    public boolean isPaymentPending() {
        // Reports the completed mark, which startCardPayment sets.
        return paymentState != null && paymentState.isCompleted();
    }

    public boolean isPaymentComplete() {
        // Reports the suspended mark, which startCashPayment sets and resetPayment clears.
        return paymentState != null && paymentState.isSuspended();
    }

    public synchronized  boolean isSPaymentCardPayment() {
        return engineConfiguration != null && engineConfiguration.cardPaymentType == PosCardPaymentType.SPayment;
    }

    public abstract void addPayment(BigMoney amount, String paymentReference) throws IllegalPosOperationException;

    public synchronized boolean isSumUpCardPayment() {
        // SumUp also needs a non-empty provider id in addition to the type.
        return engineConfiguration.cardPaymentType == PosCardPaymentType.SumUp && engineConfiguration.cardPaymentProviderId != null && !engineConfiguration.cardPaymentProviderId.isEmpty();
    }

    public void requestSumUpPayment() {
        // Joins tenant, store, POS, the bill's compact booking date and the bill id with
        // underscores. For example, tenant 7, store 12, POS 3 and bill 45 give 7_12_3_ then the
        // compact date, then _45. Without a current bill nothing is fired.
        if (getCurrentBill() != null) {
            String sumUpTransactionId = String.format("%d_%d_%d_%s_%d", configManager.getDeviceConfiguration().tenantId,
                    configManager.getDeviceConfiguration().pos.store.number,
                    configManager.getDeviceConfiguration().pos.posNumber,
                    getCurrentBill().bookingDate.toCompactString() ,
                    getCurrentBill().id);
            fireEvent(new PosEvent.PaymentSumupRequestedEvent(nextSequenceNumber(), sumUpTransactionId, getCurrentBill()));
        }
    }

    abstract public void voidBill(final long bid, String cardName, PaymentType paymentType,
              String paymentReference, BigMoney amount, BigMoney received, boolean complete, boolean print, String note, String eBillLink)
            throws VoidFailedException;

    abstract public void setSalesType(SalesType salesType) throws IllegalPosOperationException;

    //endregion

    //region Kitchen/course call control

    public abstract KitchenTicketList getKitchenTicket(long bid, Integer slotNumber);
    public abstract KitchenTicketList.CourseCallTicket getCourseCallTicket(Bill b, int portions, int cnt) throws IllegalPosOperationException;

    //endregion

    //region Cooperation

    public boolean isRestaurantMaster() {
        // Requires both the master subclass and RestaurantMaster mode.
        return this instanceof PosEngineMaster && isPosModeOneOf(PosMode.RestaurantMaster);
    }

    public synchronized void switchToNoSlot() throws IllegalPosOperationException {
        // Only table-style modes may run without a selected slot, and the course is reset along
        // with the slot.
        if (!isPosModeOneOf( PosMode.SingleCashierBistro
                           , PosMode.MultiCashierBistro
                           , PosMode.SingleCashierRestaurant
                           , PosMode.MultiCashierRestaurant
                           , PosMode.RestaurantMaster)) {
            throw new IllegalPosOperationException("Cannot switch to no slot in " + getPosMode());
        }

        saleState.setBillSlot(null);
        setCurrentCourse(null);
        LOG.info("Switched to no slot");
        fireEvent(new PosEvent.SlotSwitchedEvent(nextSequenceNumber(), null));

    }

    public synchronized void clearSelectedSlot() {
        // Unlike switchToNoSlot there is no mode check and nothing is thrown: the table plan
        // starts every visit and every new table without a selected slot.
        if (saleState != null) {
            saleState.setBillSlot(null);
            saleState.setForSlotNumber(null);
        }
        LOG.info("Cleared selected slot");
        // The event fires even when there is no sale state.
        fireEvent(new PosEvent.SlotSwitchedEvent(nextSequenceNumber(), null));
    }

    public synchronized BillSlot getSlot(int idx) {
        // On the table plan a slot exists once it holds a bill or a logged-on cashier; a free slot
        // and an index outside the slot list give null.
        if (idx < 0 || idx >= getSlotCount() || !isSlotOccupied(idx)) {
            return null;
        }
        return getBillSlots().get(idx);
    }

    public synchronized void setStickySlot(int idx) {
        // Kept in the sale state, so initialize forgets it together with the selected slot.
        saleState.setStickySlot(idx);
        LOG.info("Sticky slot " + idx + " activated");
    }

    public synchronized Integer getFixedSlot() {
        // Null when there is no sale state.
        return saleState != null ? saleState.getStickySlot() : null;
    }

    public synchronized Cashier getDefaultEmployee() {
        // The cashier logged on to the POS, the same fallback createTransactionHeader uses when
        // neither a slot cashier nor a restaurant cashier is set.
        PosControlData posControlData = controlDataDao.getPosControlData();
        return posControlData != null ? configManager.findCashierByEmpNo(posControlData.cashierEmpNo) : null;
    }

    public synchronized boolean hasCurrentBillPositions() {
        // False when there is no current bill or when it has no positions.
        Bill bill = getCurrentBill();
        return bill != null && !bill.positions.isEmpty();
    }

    public synchronized boolean hasPositions(int idx) {
        // A slot without a bill, or whose bill cannot be loaded, has no positions.
        if (!isSlotAssigned(idx)) {
            return false;
        }
        Bill bill = loadBill(getBillSlots().get(idx).getBillId());
        return bill != null && !bill.positions.isEmpty();
    }

    public synchronized ClientSyncState getClientSyncState() {
        // A master holds the bills itself. A client is synced once a sync has delivered the open
        // bills, and up to date when no local lines are still waiting to be sent.
        if (!isClient()) {
            return new ClientSyncState(true, true);
        }
        PosEngineClient client = asPosEngineClient();
        boolean synced = client.isBillDataLoaded();
        return new ClientSyncState(synced, synced && !client.hasLocalLines());
    }

    //endregion

    //region Combo sale control

    protected abstract Bill finishComboBill() throws IllegalPosOperationException;

    public synchronized void cancelComboSale() {
        // Does nothing when there is no sale state.
        if (saleState != null) {
            LOG.info("Canceled combo sale.");
            saleState.clearComboSale();
        }
    }

    protected abstract boolean closeBill(boolean checkCombo) throws IllegalPosOperationException;

    public synchronized boolean hasOpenBill() {
        try {
            // An IllegalPosOperationException from closeBill is reported as an open bill; otherwise
            // closeBill's own result is returned.
            return closeBill(false);
        }
        catch (IllegalPosOperationException ipoe) {
            return true;
        }
    }

    public synchronized void forceCloseBill() throws IllegalPosOperationException {
        // Unlike hasOpenBill, this passes true for checkCombo and lets
        // IllegalPosOperationException propagate.
        closeBill(true);
    }
    //endregion


    abstract public List searchLoyalty(String pattern);

    //region POS mode control (single cashier / multi cashier, desk / retail / bistro / restaurant client - restaurant master)

    public synchronized PosMode getPosMode() {
        final PosControlData pos = controlDataDao.getPosControlData();
        // Null when no control data exists; isPosModeOneOf then matches none of the mode constants
        // passed to it.
        return pos == null ? null : pos.posMode;
    }

    public synchronized boolean isPosModeOneOf(PosMode... someModes) {
        PosMode posMode = getPosMode();

        // Identity comparison is enough because PosMode values are compared as constants.
        for (PosMode someMode : someModes) {
            if (someMode == posMode) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region Events

    protected void fireEvent(PosEvent evt) {
        // Runs the listener on the caller's thread, and inside the engine lock when called from a
        // synchronized method. The caller takes the sequence number before the event is built.
        if (listener != null) {
            LOG.info("PosEngine.fireEvent(" + evt.getClass().getSimpleName() + "#" + evt.sequenceNumber + ")");
            listener.onEvent(evt);
        }
    }

    protected long nextSequenceNumber() {
        return sequenceCounter.getAndIncrement();
    }

    public void fireEBillCreated(Long billId, String eBillLink) {
        // A null billId gives an event without a bill; otherwise the bill is loaded for the event.
        fireEvent(new PosEvent.EBillCreatedEvent(nextSequenceNumber(), billId != null ? loadBill(billId) : null, eBillLink));
    }

    public synchronized void notifyPaymentChanged() throws IllegalPosOperationException {
        // Fires PAYMENT_CHANGED without changing any state, but still requires an active engine.
        checkActive();
        fireEvent(new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.PAYMENT_CHANGED));
    }

    //endregion

    //region PosEngineEntry

    public PosEngineClient asPosEngineClient() {
        // Throws an unchecked exception on any other engine, so callers check isClient first.
        if (this instanceof PosEngineClient) {
            return (PosEngineClient) this;
        }
        else {
            throw new RuntimeException("posEngineClient() called on " + getClass().getSimpleName());
        }
    }

    public PosEngineMaster asPosEngineMaster() {
        // Throws an unchecked exception unless the engine is a PosEngineMaster.
        if (this instanceof PosEngineMaster) {
            return (PosEngineMaster) this;
        }
        else {
            throw new RuntimeException("posEngineMaster() called on " + getClass().getSimpleName());
        }
    }

    //endregion


    //region  -- static helpers

    static public class ClientSyncState {
        /**
         * Both flags are fixed at construction; getClientSyncState only reports upToDate as true
         * when synced is true.
         */
        private final boolean synced;
        private final boolean upToDate;

        public ClientSyncState(boolean synced, boolean upToDate) {
            this.synced = synced;
            this.upToDate = upToDate;
        }

        public boolean isSynced() {
            return synced;
        }

        public boolean isUpToDate() {
            return upToDate;
        }
    }

    static public class SlotNumberWithBillOverview {
        /**
         * Pairs a slot number with its open bill overview and cashier for getOpenBills; the fields
         * are public and mutable.
         */
        public int slotNumber;
        public OpenBillOverview billOverview;
        public Cashier cashier;

        public SlotNumberWithBillOverview(int slotNumber, OpenBillOverview billOverview, Cashier cashier) {
            this.slotNumber = slotNumber;
            this.billOverview = billOverview;
            this.cashier = cashier;
        }
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(cause) to end the
        // catch block.
        throw (T) thrown;
    }
    //endregion


    //region Stuff to implement in subclasses
    abstract public boolean isVoidable(long bid);
    abstract public void changeBillPosition(Bill.BillPosition billPos, Double quantity, String overwriteText) throws IllegalPosOperationException;

    abstract public void updatePositions(int forSlotIndex, Bill.BillPosition[] billPositions, int[] params)
        throws IllegalPosOperationException;

    abstract public BigMoney getBillTotal();

    public abstract SalesType determineSalesType(PLU currentPlu) throws IllegalPosOperationException;

    public abstract void sellPluById(long pluId) throws MasterDataException, IllegalPosOperationException;
    public abstract void sellPluWithQuantity(long pluId, SalesType txSalesType, Integer forSlotNumber,
                                             BigDecimal pluAmount, int quantity, String overwriteText)
            throws MasterDataException, IllegalPosOperationException;


    abstract public void sellPluWithSalesType(long pluId, SalesType txSalesType, Integer forSlotNumber)
        throws MasterDataException, IllegalPosOperationException;

    public abstract void sellPluWithAmount( long pluId, SalesType txSalesType, Integer forSlotNumber,
                                            BigDecimal pluAmount)
            throws MasterDataException, IllegalPosOperationException;

    public abstract void addFreeTextItem (PLU plu, String title, String itemName, BigMoney price) throws IllegalPosOperationException;
    abstract public void setPluAmount(long pluId, BigDecimal pluAmount) throws MasterDataException, IllegalPosOperationException;

    abstract public void removeTransactionLines(TransactionLinesIdentifier lineIds) throws IllegalPosOperationException;

    abstract public Bill addComboSale(Bill b, Integer slotForCourse, PLU[] plus, SalesType salesType) throws IllegalPosOperationException;

    abstract public void addDiscount(BigMoney amount, String care, Discount discount) throws IllegalPosOperationException;

    abstract public void changeLineQuantity(TransactionLinesIdentifier lineIds, int quantity) throws IllegalPosOperationException;

    /**
     * voidBill calls this before it frees the slot, so a failure here leaves the slot assigned.
     */
    protected abstract void clearBillLines(final long txId) throws VoidFailedException;

    abstract public Bill createBill(SalesType salesType, PLU plu, int amount_cent, String care, List<AssortmentChoice> comboItemReferences);

    abstract public void changeLinePrice(TransactionLinesIdentifier lineIds, boolean net, SalesType sts, Integer slotSeq) throws IllegalPosOperationException;

    abstract public void updateLine(TransactionLinesIdentifier lineIds, boolean taxOrQuantityConfirmation, String strategyId) throws IllegalPosOperationException;

    abstract public List findBillsForReprint(String care);

    abstract public List findVoidableBills(String care);

    /**
     * getCurrentBill treats a null result as having no current bill.
     */
    abstract protected TransactionHeader loadTransactionHeader(long txId);
    //endregion

}
