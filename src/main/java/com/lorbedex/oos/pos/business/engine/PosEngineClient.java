/*
 * Runs the POS engine on a client that books nothing itself and mirrors bill state sent by a
 * master. Lines booked here are held in memory with negative ids, and createSyncRequest sends them
 * to the master. applySyncResponse and applyPaymentResponse replace that local work with the
 * master's open-bill overview, one fully booked header with its lines, and, after settlement, its
 * footer, signatures and receipts. loadBill and toBill rebuild a Bill from whichever of these
 * sources matches the id. Voids, discounts, direct payments and kitchen tickets are refused with
 * exceptions, and resetState or resync drop the mirrored state.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientPaymentRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterPaymentResponseFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TransactionFooterTransferFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TransactionHeaderTransferFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TransactionLineTransferFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TseSignatureTransferFacade;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.entity.BillSlot;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.ormlite.TransactionLineDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosEngineClient extends AbstractPosEngine {
    private static final Logger log = LoggerFactory.getLogger(PosEngineClient.class);

    /**
     * Local records get negative ids so they never collide with master ids, which
     * loadTransactionHeader treats as non-negative. Header ids run -100, -101, …; line ids run -1,
     * -2, …. The counters are static, shared by all instances and never reset.
     */
    static long localHeaderIdCounter = -100;
    static long localLineIdCounter = -1;

    /**
     * Headers created by writeTransactionLines for new transactions that are not yet known to the
     * master. Emptied by resync, by every sync response, and by payment responses that carry
     * booked lines.
     */
    public List<TransactionHeader> localHeaders = new ArrayList<>();
    /**
     * Lines booked on this client and sent by createSyncRequest. They are dropped under the same
     * conditions as localHeaders, so they live only until the master's next answer.
     */
    private List<TransactionLine> localLines = new ArrayList<>();

    public PosEngineClient(PosEngineListener posEngineListener, ConfigManager configManager, TaxCalculator taxCalculator,
            PosControlDataDao posControlDataDao) {
        this.listener = posEngineListener;
        this.configManager = configManager;
        this.taxCalculator = taxCalculator;
        this.controlDataDao = posControlDataDao;
    }

    /**
     * Linear search that returns null when no local header has the id; for a negative id,
     * loadTransactionHeader passes that null straight on.
     */
    private TransactionHeader findLocalHeader(long billId) {
        for (TransactionHeader hd : localHeaders) {
            if (hd.id == billId)
                return hd;
        }
        return null;
    }

    /**
     * Matches on the id of each line's tx, so every local line is expected to carry its header.
     * Returns a new list, which is empty when nothing matches.
     */
    private List<TransactionLine> findLocalLines(long billId) {
        List<TransactionLine> linesForBill = new ArrayList<>();
        for (TransactionLine line : localLines) {
            if (line.tx.id == billId)
                linesForBill.add(line);
        }
        return linesForBill;
    }

    @Override
    protected void clearBillLines(long voidBookingId) throws VoidFailedException{
        throw new VoidFailedException("not implemented in client mode");
    }

    /**
     * Only the bill held in cachedTxHeader can answer. The timestamps are keyed by course number
     * and come from the last sync response that carried a booked header; any other bill or unknown
     * course gives null.
     */
    @Override
    public Date getTransactionDate(long billId, int courseNumber) {
        if (cachedTxHeader != null && cachedTxHeader.id == billId) {
            if (courseCalledTimestamps != null)
                return (Date) courseCalledTimestamps.get(courseNumber);
        }
        return null;
    }


    /**
     * Everything from here to endSignature mirrors the master's latest responses and is nulled
     * together by resetState; the TSE, e-bill and receipt values are set only when a payment
     * response returns a footer.
     */
    private String tsePubKey;
    private String eBillUrl;
    private PayterminalReceipts payterminalReceipts;

    /**
     * Holds PosEngine.SlotNumberWithBillOverview entries from the last sync. Null means no
     * overview is loaded yet, or a payment was just settled.
     */
    protected List openBills;
    /**
     * The single bill whose full lines the master sent; bookedLines always belongs to it, and both
     * are set together.
     */
    private TransactionHeader cachedTxHeader;
    private List bookedLines;
    private TransactionFooter cachedTxFooter;
    private Map courseCalledTimestamps;
    private Date kitchenPrintTimestamp;
    private TseSignature startSignature;
    private TseSignature endSignature;
    /**
     * Looks in three places in order: local headers for negative ids, then the cached booked
     * header, then the open-bill overview. An id found only in the overview yields a bare header
     * carrying nothing but the id, so its lines can come only from findLocalLines.
     */
    @Override
    protected TransactionHeader loadTransactionHeader(long billId) {
        if (billId < 0) {
            return findLocalHeader(billId);
        }

        if ((cachedTxHeader != null) && (cachedTxHeader.id == billId)) {
            log.info("returned cachedTxHeader " + cachedTxHeader.id);
            return cachedTxHeader;
        }

        if (openBills != null) {
            // Raw list cast; slots with no billOverview are empty and skipped.
            for (PosEngine.SlotNumberWithBillOverview slot : (List<PosEngine.SlotNumberWithBillOverview>)openBills) {
                OpenBillOverview billSlot = slot.billOverview;
                if (billSlot != null) {
                    if (billSlot.id == billId) {
                        TransactionHeader result = new TransactionHeader();
                        result.id = billId;
                        return result;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public synchronized void postVoidLoyalty(long serviceId, String note) throws VoidFailedException{
        throw new VoidFailedException("not implemented in client mode");
    }

    @Override
    public synchronized void voidBill(long billId, String description, PaymentType paymentType,
                                            String paymentInfo, BigMoney howMuch, BigMoney received, boolean forTaxCalcLocal,
                                            boolean withHeader,
                                            String opiCustomerReceiptTextLocal,
                                            String opiSellerReceiptTextLocal) throws VoidFailedException {
        throw new VoidFailedException("not implemented in client mode");
    }

    /**
     * Only a footer from a settled payment is ever cached. Any other id returns null, and toBill
     * then works with an empty footer.
     */
    @Override
    protected TransactionFooter loadTransactionFooter(long headerId) {
        if ((cachedTxFooter != null) &&
                (cachedTxFooter.id == headerId)) {
            log.info("returned cachedTxFooter " + cachedTxFooter.id);
            return cachedTxFooter;
        }
        return null;
    }

    /**
     * Returns a copy so callers cannot change the snapshot, and an empty list before the first
     * sync.
     */
    @Override
    public List getOpenBills() {
        if (openBills == null)
            return new ArrayList();
        return new ArrayList<>(openBills);
    }

    /**
     * Booked master lines come first and local lines after them. linkTransactionLines runs over
     * the combined list, so local lines can link to booked ones.
     */
    @Override
    protected List loadTransactionLines(long headerId) {
        List lines = new ArrayList();
        if (cachedTxHeader != null && cachedTxHeader.id == headerId)
            lines.addAll(bookedLines);
        List found = findLocalLines(headerId);
        lines.addAll(found);

        TransactionLineDaoImpl.linkTransactionLines(lines);

        return lines;
    }

    /**
     * Nothing is persisted on the client; lines reach the master only through createSyncRequest.
     */
    @Override
    protected void saveLinesAndFooter(List lines, TransactionFooter footer) {
    }

    /**
     * A new header gets the next negative id, and every line, even one added to an existing master
     * bill, has its id overwritten. For example, the first new bill becomes -100 with lines -1 and
     * -2, and the next new bill becomes -101 with line -3.
     */
    @Override
    protected void writeTransactionLines(boolean newTx, TransactionHeader header, List lines) {
        if (newTx) {
            localHeaders.add(header);
            header.id = localHeaderIdCounter--;
        }
 
        for(TransactionLine line : (List<TransactionLine>)lines) {
            line.id = localLineIdCounter--;
            localLines.add(line);
        }
    }

    @Override
    public List searchLoyalty(String code) {
        return Collections.emptyList();
    }

    @Override
    public List findBillsForReprint(String tableNumber) {
        return Collections.emptyList();
    }

    @Override
    public List findVoidableBills(String empNo) {
        return Collections.emptyList();
    }

    /**
     * Always empty here, so the null-billSlots repair in initialize builds its slots with no
     * pending bills.
     */
    protected List getPendingBills() {
        return Collections.emptyList();
    }

    @Override
    public synchronized KitchenTicketList getKitchenTicket(long billId, Integer selectedSlot) {
        return null;
    }

    @Override
    public KitchenTicketList.CourseCallTicket getCourseCallTicket(Bill bill, int courseNumber, int orderImportance) throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    /**
     * Keeps localLines and localHeaders, so unsent bookings survive; use resync to drop them too.
     */
    public synchronized void resetState() {
        openBills = null;
        cachedTxHeader = null;
        bookedLines = null;
        cachedTxFooter = null;
        courseCalledTimestamps = null;
        kitchenPrintTimestamp = null;
        startSignature = null;
        endSignature = null;
        tsePubKey = null;
        payterminalReceipts = null;
        eBillUrl = null;
    }

    /**
     * Unlike resetState, the local headers and lines that were not sent yet are dropped as well, so
     * the next sync rebuilds the client's bills from the master alone.
     */
    public synchronized void resync() {
        localLines.clear();
        localHeaders.clear();
        resetState();
        log.info("client state dropped for resync");
    }

    public synchronized boolean hasOpenBillData() {
        return openBills != null;
    }

    /**
     * paymentState is cleared before the bill is built, so toBill takes its no-payment path and
     * adds no discount or tip lines.
     */
    public void onBillSettled(Long billId, Integer slot) {
        paymentState = null;
        Bill bill = loadBill(billId);
        fireEvent(new PosEvent.BillSettledEvent(nextSequenceNumber(), bill, slot));
    }

    @Override
    public synchronized void addDiscount(BigMoney discountValue, String discountName, Discount discount)
            throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented in client mode");
    }

    /**
     * Sends every local line but no headers. The slot is set only when one is selected. Lines stay
     * local until a response clears them, so a second request sent before that response repeats
     * the same lines.
     */
    public ClientSyncRequestFacade createSyncRequest() {
        ClientSyncRequestFacade result = new ClientSyncRequestFacade();
        result.empNo = getActiveCashier().empNo;
        result.bookLines = new ArrayList<>();
        for (TransactionLine line : localLines) {
            result.bookLines.add(TransactionLineTransferFacade.of(line));
        }
        if (this.hasSelectedSlot())
            result.slot = this.getCurrentSlotIndex();

        return result;
    }

    @Override
    public synchronized Long bookOnlineAccountCharge(BigMoney price, String description, Long servideId, PaymentType paymentType,
            String priceRuleId, String note, String recallCode)
            throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented in client mode");
    }

    public synchronized boolean hasLocalLines() {
        return localLines != null && !localLines.isEmpty();
    }

    public boolean isBillDataLoaded() {
        return openBills != null;
    }

    /**
     * Keyed by the cached footer's id. The URL arrives with a settled payment and is nulled by the
     * next sync that carries a booked header.
     */
    public String getEBillUrl(long headerId) {
        if (cachedTxFooter != null && cachedTxFooter.id == headerId) {
            log.info("returned cachedEbillUrl " + eBillUrl + " for " + cachedTxFooter.id);
            return eBillUrl;
        }
        return null;
    }

    protected PayterminalReceipts getPayterminalReceipts(long headerId) {
        if (cachedTxFooter != null && cachedTxFooter.id == headerId) {
            return payterminalReceipts;
        }
        return null;
    }

    /**
     * Signatures are matched by txHeaderId rather than by footer, so a bill gets them only if it
     * is the one just settled.
     */
    protected TseSignature getStartSignatureFor(long headerId) {
        if (startSignature != null && startSignature.txHeaderId == headerId) {
            return startSignature;
        }
        return null;
    }

    protected TseSignature getEndSignatureFor(long headerId) {
        if (endSignature != null && endSignature.txHeaderId == headerId) {
            return endSignature;
        }
        return null;
    }

    /**
     * Ensures the stored control data has exactly 1000 bill slots and saves any change. A null
     * list is built with the pending bills, which are always empty here. An empty list is built
     * fresh, and any other size, for example 12, is discarded and replaced by 1000 new slots.
     */
    @Override
    public synchronized void initialize() {
        PosControlData posControl = controlDataDao.getPosControlData();
        engineConfiguration = configManager.getPosEngineConfiguration();
        PosMode posMode = getPosMode();
        final Logger logger = log;
        logger.info("PosEngine initialize (" + posMode + ")");

        int slotCount = engineConfiguration.maximumNumberOfOpenBills;


        List pendingBills = getPendingBills();

        if (posControl.billSlots == null) {
            logger.warn("PosEngine initialize - PosControlData billSlots=null in Bistro mode!? should not happen!");
            posControl.billSlots = BillSlot.newListSingleCashier(1000, null, pendingBills);
            controlDataDao.updatePosControlData(posControl);
        } else if (posControl.billSlots.isEmpty()) {
            logger.info("PosEngine initialize - fresh PosControlData.billSlots initialized (size=" +
                    1000 + ")");
            posControl.billSlots = BillSlot.newListSingleCashier(1000, null, null);
            controlDataDao.updatePosControlData(posControl);
        } else if (posControl.billSlots.size() != 1000) {
            logger.warn("PosEngine initialize - PosControlData fixing billSlots (" +
                    1000 + " slots with " + pendingBills.size() + " open bills)");
            posControl.billSlots = BillSlot.newListSingleCashier(1000, null, null);
            controlDataDao.updatePosControlData(posControl);
        }
        else {
            logger.info("PosEngine initialize - PosControlData.billSlots loaded (size=" +
                    posControl.billSlots.size() + ")");
        }

        // Bistro and restaurant modes start with no sale slot; every other mode starts on slot 0
        // of the stored list.
        saleState = new SaleState(isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.MultiCashierBistro,
                PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,
                PosMode.RestaurantMaster) ? null : posControl.billSlots.get(0));
        paymentState = null;
        loyaltyState = null;

        attributes.clear();

        logger.info("POS engine has been initialized!");
    }

    @Override
    public synchronized boolean isVoidable(long timeoutMillis) {
        return false;
    }

    @Override
    public synchronized BigMoney getBillTotal() {
        return BigMoney.zero(CurrencyUnit.EUR);
    }

    @Override
    public synchronized Bill loadBill(long billId) {
        TransactionHeader txHeader = loadTransactionHeader(billId);
        return toBill(txHeader);
    }

    /**
     * Returns null for a missing header or one that is not for a bill. Otherwise it merges booked
     * and local lines, adds the cached footer, signatures, receipts and TSE key when they match
     * this id, and lets BillGenerator build the result.
     */
    @Override
    public synchronized Bill toBill(TransactionHeader txHeader) {
        if (txHeader == null)
            return null;
        if (!txHeader.isForBill())
            return null;

        Bill result;
        Long txId = txHeader.id;

        List lines = loadTransactionLines(txId);
        log.info("getBill(txHeader=" + txId + "): lines=" + lines.size());

        TransactionFooter footer = loadTransactionFooter(txId);
        if (footer == null) {
            footer = new TransactionFooter();
        }

        // The kitchen timestamp is not keyed by bill; it is whatever the last sync with a booked
        // header supplied.
        Date kitchenPrintTimestamp = this.kitchenPrintTimestamp;
        TseSignature startSignature = getStartSignatureFor(txHeader.id);
        TseSignature endSignature = getEndSignatureFor(txHeader.id);
        PayterminalReceipts payterminalReceipts = getPayterminalReceipts(txHeader.id);

        TransactionData transactionData =
                new TransactionData(txHeader, lines, footer, kitchenPrintTimestamp,
                        payterminalReceipts != null ? payterminalReceipts.customerContent : null,
                        payterminalReceipts != null ? payterminalReceipts.sellerContent : null,
                        startSignature, endSignature, tsePubKey);
        transactionData.referringTransactionFooters = Collections.emptyList();

        // A null footer id means the bill is not settled, either because the footer is the blank
        // one made above or because the master sent no footer for it.
        if (footer.id == null) {
            // While a payment is in progress, discount and tip lines are added before taxes are
            // applied, so they count toward the taxed total.
            if (paymentState != null) {

                List discountLines = createLinesForDiscounts(transactionData);
                transactionData.addTransactionLines(discountLines);
                TransactionLine tipLine = createTipLine(transactionData);
                if (tipLine != null)
                    transactionData.addTransactionLines(Collections.singletonList(tipLine));

                taxCalculator.applyTaxes(transactionData);
            } else {
                // Without a payment, the gross is set to the plain sum of net line prices, with no
                // tax applied.
                BigMoney totalPrice = taxCalculator.sumNetPrices(lines);
                footer.setAmountGross(totalPrice);
            }
        }

        // A new generator is made on each call and uses the tax calculator's rounding mode.
        BillGenerator billGenerator = new BillGenerator(configManager, taxCalculator.getRoundingMode());
        result = billGenerator.generate(transactionData);

        return result;
    }

    @Override
    public synchronized Bill addBillPayment(Bill bill, BigMoney amount, BigMoney received,
            PaymentType paymentType, String customerReceiptTextLocal, String sellerReceiptTextLocal)
            throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    @Override
    public synchronized void setPaymentType(PaymentType selectedPaymentType) throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    @Override
    public synchronized void addCardPayment(PaymentType selectedPaymentType, String onlinePaymentCardNo,
            String customerReceiptTextLocal, String sellerReceiptTextLocal)
            throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    @Override
    public synchronized void finishPayment() throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    @Override
    public synchronized void setReceiptCode(String billNote) throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    @Override
    public synchronized void addTipPayment(BigMoney discountShare, BigMoney received, String name)
            throws IllegalPosOperationException {
        throw new IllegalPosOperationException("not implemented on client");
    }

    /**
     * Local lines and headers are always dropped. The open-bill list is replaced only when the
     * response carries one, so a null keeps the previous snapshot.
     */
    public void applySyncResponse(Integer expectingPaymentInSlot, MasterSyncResponseFacade response) {
        localLines.clear();
        localHeaders.clear();
        List<PosEngine.SlotNumberWithBillOverview> openBills = response.openBills;
        if (openBills != null)
            this.openBills = openBills;

        TransactionHeaderTransferFacade bookedHeader = response.bookedHeader;
        if (bookedHeader != null) {
            TransactionHeader txHeader = bookedHeader.toTxHeader();
            // Maps master line ids to rebuilt lines. A parent or reference is found only if that
            // line came earlier in the response, so parents must come before their children or the
            // link ends up null.
            Map<Long,TransactionLine> newLineMapping = new HashMap<>();
            cachedTxHeader = txHeader;
            bookedLines = new ArrayList<>();
            for (TransactionLineTransferFacade bookedTxLineFacade : response.bookedLines) {
                TransactionLine parentLine = newLineMapping.get(bookedTxLineFacade.parentId);
                TransactionLine referenceLine = newLineMapping.get(bookedTxLineFacade.referenceId);
                TransactionLine bookedTxLine = bookedTxLineFacade.toTxLine(txHeader, parentLine, referenceLine);
                newLineMapping.put(bookedTxLineFacade.id, bookedTxLine);
                bookedLines.add(bookedTxLine);
            }
            TransactionLineDaoImpl.linkTransactionLines(bookedLines);
            courseCalledTimestamps = response.courseCalledTimestamps;
            kitchenPrintTimestamp = response.kitchenPrintTimestamp;
            // The e-bill URL is cleared, but cachedTxFooter is kept until a settled payment
            // replaces it.
            eBillUrl = null;
        }

        // Slot assignments sent by the master overwrite the stored control data.
        if (response.billSlots != null) {
            PosControlData posControl = controlDataDao.getPosControlData();
            posControl.billSlots = response.billSlots;
            controlDataDao.updatePosControlData(posControl);
        }

        // switch to the expected slot while no payment is in progress
        if (expectingPaymentInSlot != null && (paymentState == null)) {
            try {
                // resume runs before switchToSlot; a failed switch is only logged, so the sync
                // itself still counts as applied.
                this.resume();
                this.switchToSlot(expectingPaymentInSlot);
            } catch (IllegalPosOperationException e) {
                log.info("failed switching slot after client sync", e);
            }
        }
    }

    /**
     * With a footer, the bill is settled: the footer, signatures and receipts are cached, the
     * overview is dropped and a settled event is fired. Without a footer, the bill stays open in
     * the current slot and a discount-applied change event is fired. With no booked header, only
     * the local data may have been cleared.
     */
    public void applyPaymentResponse(ClientPaymentRequestFacade paymentRequest, MasterPaymentResponseFacade paymentResponse) {
        if (paymentResponse.bookedLines != null) {
            localLines.clear();
            localHeaders.clear();
        }

        TransactionHeaderTransferFacade bookedHeader = paymentResponse.bookedHeader;
        if (bookedHeader == null)
            return;
        TransactionHeader txHeader = bookedHeader.toTxHeader();
        TransactionFooter txFooter = paymentResponse.bookedFooter == null ? null : paymentResponse.bookedFooter.toTxFooter();

        Map<Long,TransactionLine> newLineMapping = new HashMap<>();
        cachedTxHeader = txHeader;
        bookedLines = new ArrayList<>();
        for (TransactionLineTransferFacade bookedTxLineFacade : paymentResponse.bookedLines) {
            TransactionLine parentLine = newLineMapping.get(bookedTxLineFacade.parentId);
            TransactionLine referenceLine = newLineMapping.get(bookedTxLineFacade.referenceId);
            TransactionLine bookedTxLine = bookedTxLineFacade.toTxLine(txHeader, parentLine, referenceLine);
            newLineMapping.put(bookedTxLineFacade.id, bookedTxLine);
            bookedLines.add(bookedTxLine);
        }
        TransactionLineDaoImpl.linkTransactionLines(bookedLines);

        if (txFooter != null) {
            cachedTxFooter = txFooter;
            eBillUrl = paymentResponse.eBillUrl;

            startSignature = paymentResponse.bookedStartSignature == null ? null : paymentResponse.bookedStartSignature.toTseSignature();
            endSignature = paymentResponse.bookedEndSignature == null ? null : paymentResponse.bookedEndSignature.toTseSignature();
            // The public key is taken from the start signature only, so it is null whenever that
            // signature is missing.
            tsePubKey = paymentResponse.bookedStartSignature == null ? null : paymentResponse.bookedStartSignature.tsePubKey;
            // The overview is now stale, so hasOpenBillData reports false until the next sync.
            openBills = null;

            payterminalReceipts = paymentResponse.payterminalReceipts;

            log.info("posEngine.billSettled(" + paymentRequest.billId + ");");
            // The slot is released before onBillSettled builds the bill and fires the event.
            releaseSettledBillSlot(txHeader.id);
            onBillSettled(txHeader.id, paymentRequest.slotId);
        } else {
            assignBillToCurrentSlot(txHeader.id);
            Bill bill = loadBill(txHeader.id);
            fireEvent(new PosEvent.BillChangedEvent(nextSequenceNumber(), bill, PosEvent.BillChangedEvent.Reason.DISCOUNT_APPLIED));
        }
    }

    /**
     * Delegates with no card number, payment info or receipt texts.
     */
    public ClientPaymentRequestFacade createPaymentRequest(PaymentType paymentType) throws IllegalPosOperationException{
        return buildPaymentRequest(paymentType, null,
                null, null, null);
    }


    public ClientPaymentRequestFacade createPaymentRequestWithCard(PaymentType paymentType, String cardNo) throws IllegalPosOperationException {
        return buildPaymentRequest(paymentType, cardNo, null, null, null);
    }

    /**
     * Accepts cash, credit, debit, online and payment-terminal types, and requires a current bill
     * that has no payment type and is not voided. Money values are sent as their toString text.
     */
    public ClientPaymentRequestFacade buildPaymentRequest(PaymentType paymentType, String onlinePaymentCardNo,
                                                           String paymentInfo,
                                                           String opiCustomerReceiptTextLocal,
                                                           String opiSellerReceiptTextLocal)
            throws IllegalPosOperationException {
        if (paymentType != PaymentType.CASH
                && paymentType != PaymentType.CC
                && paymentType != PaymentType.DC
                && paymentType != PaymentType.ONLINE
                && paymentType != PaymentType.PAYTERMINAL
        ) {
            throw new IllegalPosOperationException("PaymentType=" + paymentType + " not supported in client payment yet");
        }

        Bill bill = getCurrentBill();
        if (bill == null) {
            throw new IllegalPosOperationException("no open bill for payment");
        }
        if (bill.paymentType != null || bill.hasBeenVoided) {
            throw new IllegalPosOperationException("bill#" + bill.id + " is not open");
        }

        ClientPaymentRequestFacade paymentRequest = new ClientPaymentRequestFacade();

        paymentRequest.billId = bill.id;
        paymentRequest.empNo = getActiveCashier().empNo;
        paymentRequest.paymentType = paymentType;
        paymentRequest.paymentInfo = paymentInfo;
        paymentRequest.opiCustomerReceiptText = opiCustomerReceiptTextLocal;
        paymentRequest.opiSellerReceiptText = opiSellerReceiptTextLocal;

        paymentRequest.moneyReceived = bill.received.toString();

        paymentRequest.discountNames = new ArrayList<>();
        for(Bill.BillDiscount discount : bill.discounts) {
            paymentRequest.discountNames.add(discount.name);
        }

        if (bill.tipLine != null)
            paymentRequest.tip = bill.tipLine.tipAmount.toString();

        paymentRequest.slotId = bill.slotId;
        paymentRequest.totalGross = bill.totalGross.toString();
        // While a payment is pending, the received amount sent is the bill's gross total,
        // replacing bill.received.
        if (isPaymentPending())
            paymentRequest.moneyReceived = paymentRequest.totalGross;

        paymentRequest.onlinePaymentCardNo = onlinePaymentCardNo;
        // Customer number and name come from the payment state's receipt number and note, and are
        // null when no payment is in progress.
        paymentRequest.customerNumber = paymentState != null ? paymentState.getReceiptNumber() : null;
        paymentRequest.customerNameAddress = paymentState != null ? paymentState.getNote() : null;

        return paymentRequest;
    }
}
