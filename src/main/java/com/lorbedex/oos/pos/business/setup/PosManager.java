/*
 * Drives the life cycle of the point-of-sale device: pairing, normal, local, client and emergency
 * opening, locking, and the staged close. All state lives in the persisted PosControlData record.
 * Nearly every method re-reads it through posControlDataDao and writes it back after each step, so
 * an interrupted open or close can be resumed. Server calls go through serverCommunication, and
 * opening and closing bookings are written by writeOpenCloseTransaction inside the transactional
 * executor. The close path also waits on the TSE service and the transaction sender until
 * getClosingBlockReason clears. The in-memory CommunicationStatus counts connection failures, and
 * emergency opening is only allowed once that count reaches three.
 */
package com.lorbedex.oos.pos.business.setup;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.DeviceConfigurationException;
import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.PairingException;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.types.PosDeviceSpec;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.entity.EmergencyState;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.PosState;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.ClosePosData;
import com.lorbedex.oos.pos.entity.config.ClosePosResponseData;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PosLocalOpenData;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.PosOpeningData;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.lorbedex.oos.pos.persist.common.TxConnectionSource;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operations that manage POS availability. For instance open & close etc.
 */
@Singleton
public class PosManager {

    private final static Logger logger = LoggerFactory.getLogger(PosManager.class);

    /**
     * Counts connection-type failures seen while opening. canOpenInEmergency reads this count, and
     * a successful localOpen or emergencyOpen clears it.
     */
    static class CommunicationStatus {

        int failureCount = 0;

        /**
         * Walks the whole cause chain recursively and adds one for every CommunicationException
         * whose reason is host not available, device offline or service not available. For
         * example, a DEVICE_OFFLINE exception whose cause is a HOST_NOT_AVAILABLE exception adds
         * 2. Exceptions of other types, or with other reasons, add nothing but are still searched
         * for causes.
         */
        public void recordFailure(Throwable e) {
            if (e instanceof CommunicationException) {
                CommunicationException ce = (CommunicationException) e;
                if (ce.isReasonOneOf(CommunicationException.Reason.HOST_NOT_AVAILABLE,
                        CommunicationException.Reason.DEVICE_OFFLINE,
                        CommunicationException.Reason.SERVICE_NOT_AVAILABLE)) {
                    failureCount++;
                }
            }
            if (e.getCause() != null) {
                recordFailure(e.getCause());
            }
        }

        public void reset() {
            failureCount = 0;
        }
    }

    /**
     * These fields are filled in by field injection after construction, so none of them is set
     * inside the constructor.
     */
    @Inject ConfigManager configManager;
    @Inject CredentialsDao credentialsDao;
    @Inject ServerCommunication serverCommunication;
    @Inject PosEngine posEngine;
    @Inject TransactionDataSender transactionDataSender;

    @Inject PosControlDataDao posControlDataDao;
    @Inject TransactionHeaderDao transactionHeaderDao;
    @Inject TransactionFooterDao transactionFooterDao;
    @Inject TransactionSentDao transactionSentDao;
    @Inject TransactionalExecutor transactionalExecutor;
    @Inject TxConnectionSource txConnectionSource;
    @Inject TseSignatureDao tseSignatureDao;
    @Inject TseService tseService;

    /**
     * This counter lives only in memory on the singleton, so it starts again at zero whenever a
     * new PosManager is created.
     */
    CommunicationStatus communicationStatus = new CommunicationStatus();

    /**
     * @return device user name
     */
    public String pairDevice(final String pairingKey, PosDeviceSpec spec) throws PairingException {
        // Splits the pairing key into a local password and a code for the server. The password is
        // stored before the server call. isPaired() only checks that password, so it is already
        // set even if pairDevice later throws.
        logger.info("Starting pairing process.");
        // The key must have at least five characters, so that at least one character is left for
        // the code after the four-character password. For example, "1234ABC" gives the password
        // "1234" and the code "ABC".
        if (pairingKey.length() < 5) {
            throw new PairingException(PairingException.Reason.INVALID_PAIRING_KEY);
        }
        String password = pairingKey.substring(0, 4);
        credentialsDao.setPassword(password);

        logger.info("Now calling portal to pair device.");
        String code = pairingKey.substring(4);
        final String username = serverCommunication.pairDevice(code, spec);
        credentialsDao.setUsername(username);

        logger.info("Now updating device configuration.");
        try {
            // If refreshing the device configuration fails, the exception is wrapped as a
            // PairingException. The username and password already stored by this method are kept.
            configManager.refreshDeviceConfiguration();
        } catch (DeviceConfigurationException e) {
            throw new PairingException(e);
        }

        logger.info("Pairing finished successfully.");
        return username;
    }

    /**
     * Returns null, meaning no block, whenever the control data is not open or locked. This
     * includes the close-preparing and closing states, so a close that was interrupted can always
     * be resumed.
     */
    public PosClosingException.Reason checkCanClose() {
        if (isOpen()) {
            return getClosingBlockReason();
        } else {
            logger.warn("canClose() always since not open");
            return null;
        }
    }

    /**
     * Checks run in a fixed order, and the first match wins. An open bill blocks the close unless
     * the device is a loyalty terminal. Unsigned or not-yet-exported TSE headers block it only
     * while the TSE is connected. Unsent transactions with a footer block it last, and null means
     * nothing blocks. Each getShiftId() call reads the control data again.
     */
    public PosClosingException.Reason getClosingBlockReason() {
        if (posEngine.hasOpenBill() &&
                !DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(configManager.getDeviceConfiguration().role)
                ) {
            return PosClosingException.Reason.PENDING_TX;
        }

        // The same pair of queries runs for six transaction types. SALE and ONLINEACCOUNTCHARGE
        // use one label in the export query, and LOGON, LOGOFF, POSOPEN and POSCLOSE use another.
        // If any query for any type returns a row, the result is TSE_UNSIGNED_TRANSACTIONS.
        if (tseService.isConnected()) {
            if (!transactionHeaderDao.findUnsignedTransactionHeaders(
                    getShiftId(), TransactionType.SALE, "", tseSignatureDao).isEmpty()
                    || !transactionHeaderDao.findTransactionHeadersForExport(
                    getShiftId(), TransactionType.SALE, "Kassenbeleg-V1", tseSignatureDao).isEmpty()) {
                return PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS;
            }
            if (!transactionHeaderDao.findUnsignedTransactionHeaders(
                    getShiftId(), TransactionType.ONLINEACCOUNTCHARGE, "", tseSignatureDao).isEmpty()
                    || !transactionHeaderDao.findTransactionHeadersForExport(
                    getShiftId(), TransactionType.ONLINEACCOUNTCHARGE, "Kassenbeleg-V1", tseSignatureDao).isEmpty()) {
                return PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS;
            }
            if (!transactionHeaderDao.findUnsignedTransactionHeaders(
                    getShiftId(), TransactionType.LOGON, "", tseSignatureDao).isEmpty()
                    || !transactionHeaderDao.findTransactionHeadersForExport(
                    getShiftId(), TransactionType.LOGON, "SonstigerVorgang", tseSignatureDao).isEmpty()) {
                return PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS;
            }
            if (!transactionHeaderDao.findUnsignedTransactionHeaders(
                    getShiftId(), TransactionType.LOGOFF, "", tseSignatureDao).isEmpty()
                    || !transactionHeaderDao.findTransactionHeadersForExport(
                    getShiftId(), TransactionType.LOGOFF, "SonstigerVorgang", tseSignatureDao).isEmpty()) {
                return PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS;
            }
            if (!transactionHeaderDao.findUnsignedTransactionHeaders(
                    getShiftId(), TransactionType.POSOPEN, "", tseSignatureDao).isEmpty()
                    || !transactionHeaderDao.findTransactionHeadersForExport(
                    getShiftId(), TransactionType.POSOPEN, "SonstigerVorgang", tseSignatureDao).isEmpty()) {
                return PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS;
            }
            if (!transactionHeaderDao.findUnsignedTransactionHeaders(
                    getShiftId(), TransactionType.POSCLOSE, "", tseSignatureDao).isEmpty()
                    || !transactionHeaderDao.findTransactionHeadersForExport(
                    getShiftId(), TransactionType.POSCLOSE, "SonstigerVorgang", tseSignatureDao).isEmpty()) {
                return PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS;
            }
        }

        if (!transactionSentDao.findUnsentTransactionsWithFooter().isEmpty()) {
            return PosClosingException.Reason.UNSENT_TRANSACTIONS;
        }

        return null;
    }

    /**
     * Commits the current transaction of the tx connection source. Nothing in this class calls it;
     * it is exposed to callers.
     */
    public void commitTxSource() {
        txConnectionSource.commitTransaction();
    }

    /**
     * Despite the name, this only rolls back the tx connection source's current transaction.
     * performClose calls it as its last step after reaching CLOSED.
     */
    public void reconnectTxSource() {
        txConnectionSource.rollbackTransaction();
    }

    public ClosePosResponseData closePos() throws PosClosingException {
        return closePosWithData(null);
    }

    /**
     * A null closePosData makes performClose ask the server with requestClosePos instead of
     * closePos(data), and no payment info is written to the POSCLOSE booking.
     */
    public ClosePosResponseData closePosWithData(ClosePosData closePosData) throws PosClosingException {
        PosControlData pcd = posControlDataDao.getPosControlData();
        // The method does nothing and returns null when the POS is already closed, or while an
        // emergency opening still needs recovery. Only after recoverFromEmergency sets RECOVERED
        // can it close.
        if (pcd.posState == PosState.CLOSED || pcd.emergencyState == EmergencyState.NEEDS_RECOVERY) {
            return null;
        }
        PosClosingException.Reason reason = checkCanClose();
        if (reason != null) {
            throw new PosClosingException(reason);
        }
        // The checked reason can only be non-null for an open or locked POS, so a close that was
        // interrupted in a closing state goes straight to performClose.
        return performClose(pcd, closePosData);
    }

    /**
     * Closes a client engine locally: it sets the persisted state to CLOSED and resets the client
     * engine. No server call and no POSCLOSE booking are made.
     */
    public void closeClient() throws PosClosingException {
        if (!posEngine.isClient()) {
            throw new PosClosingException("closeClient for " + posEngine.getClass().getSimpleName());
        }
        PosControlData pcd = posControlDataDao.getPosControlData();
        pcd.posState = PosState.CLOSED;
        posControlDataDao.updatePosControlData(pcd);

        posEngine.asPosEngineClient().resetState();
    }

    /**
     * Can only be called if emergency open is allowed.
     */
    public void emergencyOpen(Cashier cashier, BigMoney openingBalance) throws PosOpeningException {
        // canOpenInEmergency also requires that no emergency state is set, so the POS cannot enter
        // emergency mode twice without closing in between.
        if (!canOpenInEmergency()) {
            throw new PosOpeningException("Emergency mode cannot be activated!", PosOpeningException.Reason.FORBIDDEN);
        }

        logger.info("About to emergency open the POS. All preconditions are met.");

        logger.info("Now updating control data.");
        // A result of zero or more gives shift ID -1, and a negative result r gives r - 1. For
        // example, 0 gives -1 and -3 gives -4.
        long highestShiftId = transactionHeaderDao.countAllTransactionHeaders();
        logger.info("Lowest current shift ID is " + highestShiftId);
        final long shiftId = highestShiftId >= 0 ? -1 : (highestShiftId - 1);
        logger.info("Now taking shift ID " + shiftId);
        PosControlData pcd = posControlDataDao.getPosControlData();
        pcd.cashierEmpNo = cashier.empNo;
        pcd.posState = PosState.OPENING;
        pcd.shiftId = shiftId;
        // Bill slots are cleared and the OPENING state is persisted before the booking is written.
        // If the booking step fails, the POS is left in OPENING and not OPEN.
        pcd.billSlots = Collections.emptyList();
        posControlDataDao.updatePosControlData(pcd);

        logger.info("Now create LOGON transaction.");
        // closing=false makes this a POSOPEN booking carrying openingBalance. recoverFromEmergency
        // later reads that balance from this booking's footer.
        writeOpenCloseTransaction(pcd, false, openingBalance, null);

        logger.info("Local state will now change to OPEN.");
        pcd.posState = PosState.OPEN;
        // NEEDS_RECOVERY blocks closePosWithData, localOpen and another emergency open until
        // recoverFromEmergency has run.
        pcd.emergencyState = EmergencyState.NEEDS_RECOVERY;
        posControlDataDao.updatePosControlData(pcd);

        communicationStatus.reset();

        logger.info("POS is now open in emergency mode.");
    }

    /**
     * Returns null unless the POS is open or locked. Otherwise the name is looked up from the
     * cashier employee number stored in the control data.
     */
    public String getCurrentCashierName() {
        PosControlData cd = posControlDataDao.getPosControlData();
        if (!isOpenOrLocked(cd)) {
            return null;
        }
        Cashier cashier = configManager.findCashierByEmpNo(cd.cashierEmpNo);
        String cashierName = cashier.name;
        return cashierName;
    }

    /**
     * @return The booking date if the POS is open or locked, null otherwise.
     */
    public LocalDate getBookingDate() {
        PosControlData cd = posControlDataDao.getPosControlData();
        if (!isOpenOrLocked(cd)) {
            return null;
        }
        return cd.bookingDate;
    }

    /**
     * @return The current shift ID, or null if no POS control data exist.
     */
    public Long getShiftId() {
        // Returns null only when no control data exists. The shift ID is returned whatever the POS
        // state is.
        PosControlData cd = posControlDataDao.getPosControlData();
        if (cd == null) {
            return null;
        }
        return cd.shiftId;
    }

    /**
     * Requires an open or locked POS, because the engine and the master data cache depend on the
     * configuration loaded during opening.
     */
    public void initialize() {
        logger.info("Now initializing the POS.");

        PosControlData cd = posControlDataDao.getPosControlData();
        if (!isOpenOrLocked(cd)) {
            throw new IllegalStateException("POS can only be initialized when it is open!");
        }

        posEngine.initialize();
        configManager.reloadMasterDataCache();
    }

    public boolean isClosing() {
        PosControlData cd = posControlDataDao.getPosControlData();
        return isClosingState(cd);
    }

    public boolean isLocked() {
        PosControlData cd = posControlDataDao.getPosControlData();
        return cd.posState == PosState.LOCKED;
    }

    public boolean isOpen() {
        PosControlData cd = posControlDataDao.getPosControlData();
        return isOpenOrLocked(cd);
    }

    /**
     * @return True, if this pos instance is paired, that is, has a valid user credentials.
     */
    public boolean isPaired() {
        String password = credentialsDao.getPassword();
        return password != null;
    }

    /**
     * Asks the server to open the POS locally with the given booking date, cashier and balance,
     * and then runs the normal openPos flow. It returns at once if the POS is already open or
     * locked, or if any emergency state is set.
     */
    public void localOpen(LocalDate bookingDate, Cashier cashier, BigMoney openingBalance, ProgressListener listener)
            throws PosOpeningException {
        if (isOpen() || hasEmergencyState()) {
            return;
        }
        logger.info("About to initiate local-open. Now calling portal server for local-open...");
        try {
            PosLocalOpenData po = new PosLocalOpenData(bookingDate, cashier.empNo, openingBalance);
            serverCommunication.openPosLocally(po);
            openPos(listener);

            communicationStatus.reset();
        } catch (PosOpeningException e) {
            // Records the failure through the exception's whole cause chain before rethrowing.
            // Repeated offline failures here are what make canOpenInEmergency true after three
            // counted failures.
            communicationStatus.recordFailure(e);
            throw e;
        }
    }

    /**
     * Locking is only allowed from OPEN and unlocking only from LOCKED, so the two calls must
     * alternate.
     */
    public void lockPos() throws IllegalPosOperationException {
        PosControlData cd = posControlDataDao.getPosControlData();
        if (cd.posState != PosState.OPEN) {
            throw new IllegalPosOperationException("Cannot lock a POS in state " + cd.posState);
        }

        cd.posState = PosState.LOCKED;
        posControlDataDao.updatePosControlData(cd);
        logger.info("POS locked");
    }

    /**
     * Every condition must hold: control data exists, no emergency state is set, the device is
     * configured with the POS role and may open locally, and the POS is CLOSED. Only then does the
     * failure count decide.
     */
    public boolean canOpenInEmergency() {
        PosControlData pcd = posControlDataDao.getPosControlData();
        if (pcd == null) {
            logger.warn("no posControlData, emergency mode not available.");
            return false;
        }
        if (hasEmergencyState()) {
            return false;
        }
        if (!configManager.isConfigured()) {
            return false;
        }
        if (configManager.getDeviceConfiguration().role != DeviceConfiguration.Role.POS) {
            return false;
        }
        if (!configManager.getDeviceConfiguration().pos.mayOpenLocal) {
            return false;
        }

        if (pcd.posState != PosState.CLOSED) {
            return false;
        }

        // Reaching three can take fewer than three failed attempts, because one exception chain
        // can add more than one.
        return communicationStatus.failureCount >= 3;
    }

    /**
     * Returns false when no control data exists. RECOVERED also gives false, so recovery runs at
     * most once per emergency opening.
     */
    public boolean needsRecovery() {
        PosControlData pcd = posControlDataDao.getPosControlData();
        if (pcd == null) {
            return false;
        }

        return pcd.emergencyState == EmergencyState.NEEDS_RECOVERY;
    }

    public void open() throws PosOpeningException {
        openPos(null);
    }

    /**
     * Opens a client engine using only the device configuration and master data from the server.
     * No opening data is fetched and no POSOPEN booking is written.
     */
    public void openClient(Cashier cashier) throws PosOpeningException {
        if (!posEngine.isClient()) {
            throw new PosOpeningException("openClient for " + posEngine.getClass().getSimpleName());
        }

        logger.info("Now updating device configuration.");
        try {
            configManager.refreshDeviceConfiguration();
        } catch (DeviceConfigurationException e) {
            logger.error("Could not update device configuration", e);
            communicationStatus.recordFailure(e);
            throw new PosOpeningException("Could not update device configuration", e);
        }

        try {
            configManager.updateMasterData(true, null);
        } catch (MasterDataException e) {
            logger.error("Could not update master data", e);
            communicationStatus.recordFailure(e);
            throw new PosOpeningException("Could not update master data", e);
        }

        logger.info("Now store control data locally");
        PosControlData cd = posControlDataDao.getPosControlData();
        // Control data for a first start is saved as CLOSED before it is updated below. This way
        // an update always has a stored record to work on.
        if (cd == null) {
            logger.info("No POS control data exist yet. Create a new for POS_CLIENT");
            cd = new PosControlData();
            cd.posState = PosState.CLOSED;
            cd.posMode = PosMode.SingleCashierCounter;
            cd.billSlots = Collections.emptyList();
            posControlDataDao.savePosControlData(cd);
        }

        // A client takes today's date, the fixed shift ID -99 and SingleCashierRestaurant mode
        // rather than values from the server.
        cd.bookingDate = LocalDate.today();
        cd.cashierEmpNo = cashier.empNo;
        cd.shiftId = -99;
        cd.posState = PosState.OPEN;
        cd.posMode = PosMode.SingleCashierRestaurant;
        posControlDataDao.updatePosControlData(cd);

        logger.info("Client is now open.");

    }

    /**
     * Opens the POS in a fixed order. It returns if the POS is already open or locked, and first
     * finishes any interrupted close. It fetches the opening data, persists OPENING, and refreshes
     * the configuration. It updates master data and starts a new tx database when the booking date
     * changes. It stores the shift and cashier data, writes the POSOPEN booking, posts the cashier
     * logon, and tells the server. Only then does it persist OPEN.
     */
    public void openPos(ProgressListener listener) throws PosOpeningException {
        PosControlData cd = posControlDataDao.getPosControlData();
        if (cd != null) {
            if (isOpenOrLocked(cd)) {
                return;
            }

            // A close that stopped in CLOSE_PREPARING or CLOSING is finished first. If that fails,
            // opening is refused with PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED when that was the
            // close reason, and with STILL_CLOSING otherwise.
            if (isClosingState(cd)) {
                logger.warn("POS is in state {}, will eventually close now.", cd.posState);
                try {
                    performClose(cd, null);
                } catch (PosClosingException e) {
                    String message = "POS is not closed properly: " + e.getMessage();
                    logger.warn(message, e);
                    if (e.getReason() == PosClosingException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED) {
                        throw new PosOpeningException(message, PosOpeningException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED);
                    } else {
                        throw new PosOpeningException(message, PosOpeningException.Reason.STILL_CLOSING);
                    }
                }
            }
        }

        logger.info("About to open the POS. Now calling portal server for opening data...");
        // The opening data is fetched before any local state changes. If the server call throws,
        // the control data is still unchanged.
        PosOpeningData po = serverCommunication.getOpeningData();
        logger.info("Got opening data from portal server.");

        if (cd == null) {
            logger.info("No POS control data exist yet. Create a new with POS state OPENING.");
            cd = new PosControlData();
            cd.posState = PosState.OPENING;
            cd.posMode = PosMode.SingleCashierCounter;
            cd.billSlots = Collections.emptyList();
            posControlDataDao.savePosControlData(cd);

        } else {
            logger.info("Switch to OPENING state locally.");
            cd.posState = PosState.OPENING;
            cd.billSlots = Collections.emptyList();
            posControlDataDao.updatePosControlData(cd);
        }

        logger.info("Now updating device configuration.");
        try {
            configManager.refreshDeviceConfiguration();
        } catch (DeviceConfigurationException e) {
            logger.error("Could not update device configuration", e);
            communicationStatus.recordFailure(e);
            throw new PosOpeningException("Could not update device configuration", e);
        }

        // Opening is refused for device roles without a transaction log. By this point the control
        // data has already been persisted as OPENING.
        if (!configManager.getRole().hasTransactionLog()) {
            throw new PosOpeningException("device role=" + configManager.getRole());
        }

        // When the booking date changes, master data is reloaded. A new tx database is begun,
        // named with a suffix of "-" plus the previous booking date, unless there was no previous
        // date, which marks the first opening.
        if (!cd.hasSameBookingDate(po.bookingDate)) {
            logger.info("Booking data has changed from " + cd.bookingDate + " to " + po.bookingDate + ". Now updating master data.");
            try {
                configManager.updateMasterData(true, listener);
            } catch (MasterDataException e) {
                logger.error("Could not update master data", e);
                communicationStatus.recordFailure(e);
                throw new PosOpeningException("Could not update master data: " + e.getMessage(), e);
            }

            if (cd.bookingDate == null) {
                logger.info("First opening of app. Tx database is not touched.");
            } else {
                logger.info("Booking data has changed. Now creating a new tx database.");
                txConnectionSource.beginTransaction("-" + cd.bookingDate.toString());
            }
        } else {
            logger.info("Booking data is still the same as before (" + po.bookingDate + ").");
        }

        logger.info("Now store control data locally");
        cd.bookingDate = po.bookingDate;
        cd.cashierEmpNo = po.cashierEmpNo;
        cd.shiftId = po.shiftId;

        // The stored mode comes from the engine configuration, but the branch below asks posEngine
        // for its mode. Single-cashier modes keep one cashier. Multi-cashier modes get an array of
        // maximumNumberOfOpenBills slots with the server's cashier in slot 0.
        cd.posMode = configManager.getPosEngineConfiguration().posMode;
        if (posEngine.isPosModeOneOf(PosMode.SingleCashierCounter, PosMode.SingleCashierRetail)) {
            cd.cashierEmpNo = po.cashierEmpNo;
            logger.info("logged on single bistro cashier " + configManager.findCashierByEmpNo(po.cashierEmpNo).name + " (#" + po.cashierEmpNo + ")");
        } else if (posEngine.isPosModeOneOf(PosMode.MultiCashierCounter, PosMode.MultiCashierRetail)) {
            cd.loggedOnCashierEmpNos = new String[configManager.getPosEngineConfiguration().maximumNumberOfOpenBills];
            cd.loggedOnCashierEmpNos[0] = po.cashierEmpNo;
            logger.info("logged on initial cashier " + configManager.findCashierByEmpNo(po.cashierEmpNo).name + " (#" + po.cashierEmpNo + ") to slot #0");
        }

        posControlDataDao.updatePosControlData(cd);

        logger.info("Now create POSOPEN transaction");
        // The POSOPEN booking is written before the server is notified and before the state
        // becomes OPEN. A repeated call after a failure relies on writeOpenCloseTransaction
        // skipping a duplicate POSOPEN.
        writeOpenCloseTransaction(cd, false, po.openingBalance, null);
        Cashier initialCashier = configManager.findCashierByEmpNo(cd.cashierEmpNo);
        posEngine.postCashierLogonOff(true, initialCashier);

        logger.info("Now notifying portal server that POS is ready to open.");
        serverCommunication.openPos();

        logger.info("Local state will now change to OPEN.");
        // OPEN is persisted last, so the POS only counts as open after every step above has
        // succeeded.
        cd.posState = PosState.OPEN;
        posControlDataDao.updatePosControlData(cd);

        logger.info("POS is now open.");
    }

    /**
     * Replays an emergency opening to the server with the local booking date, cashier, shift ID
     * and the opening balance from the last POSOPEN footer. The server's opening data is fetched
     * but not used. RECOVERED is persisted before the new transactions are sent. If sending fails,
     * the method throws but the state stays RECOVERED, so the POS can then be closed normally.
     */
    public void recoverFromEmergency() throws PosOpeningException {
        if (!needsRecovery()) {
            return;
        }

        logger.info("About to recover from emergency mode.");

        TransactionHeader th = transactionHeaderDao.findLastTransactionHeader(TransactionType.POSOPEN);
        TransactionFooter tf = transactionFooterDao.findById(th.id);
        BigMoney openingBalance = tf.getAmountGross();
        PosControlData pcd = posControlDataDao.getPosControlData();
        PosLocalOpenData pld = new PosLocalOpenData(pcd.bookingDate, pcd.cashierEmpNo, openingBalance, pcd.shiftId);

        logger.info("Now performing POS local open.");
        serverCommunication.openPosLocally(pld);

        logger.info("Now initiating POS opening.");
        serverCommunication.getOpeningData();

        logger.info("Now notifying portal server that POS is ready to open.");
        serverCommunication.openPos();

        logger.info("Now setting emergency state to RECOVERED.");
        pcd.emergencyState = EmergencyState.RECOVERED;
        posControlDataDao.updatePosControlData(pcd);

        logger.info("Successfully recovered from emergency mode. EmergencyState is now RECOVERED. Closing is needed next.");

        logger.info("Now sending all new transactions to portal");
        try {
            transactionDataSender.sendNewTransactions();
        } catch (TransactionDataException e) {
            throw new PosOpeningException(e);
        }
        logger.info("All new transactions are sent to the portal");
    }

    public void unlockPos() throws IllegalPosOperationException {
        PosControlData cd = posControlDataDao.getPosControlData();
        if (cd.posState != PosState.LOCKED) {
            throw new IllegalPosOperationException("Cannot unlock a POS in state " + cd.posState);
        }

        cd.posState = PosState.OPEN;
        posControlDataDao.updatePosControlData(cd);
        logger.info("POS unlocked");
    }

    /**
     * Writes a POSOPEN or POSCLOSE booking, with a header and a zero-line footer, inside the
     * transactional executor. It does nothing if the latest header already has the same type. For
     * example, a retried close does not add a second POSCLOSE.
     */
    private void writeOpenCloseTransaction(final PosControlData posControlData, final boolean closing,
            final BigMoney openingBalance, final Map paymentInfo) {
        final DeviceConfiguration deviceConfiguration = configManager.getDeviceConfiguration();
        transactionalExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() {
                TransactionType type = closing ? TransactionType.POSCLOSE : TransactionType.POSOPEN;

                // Passing null asks for the latest header of any type. Only an immediate repeat of
                // the same type is skipped; an earlier booking of that type further back does not
                // stop a new one.
                TransactionHeader th = transactionHeaderDao.findLastTransactionHeader(null);
                if (th != null && type.equals(th.type)) {
                    logger.warn("Transaction of type {} already exists, ignoring the new one!", type);
                    return null;
                }

                th = new TransactionHeader();

                th.posVersion = deviceConfiguration.softwareVersion;
                th.deviceId = deviceConfiguration.deviceId;
                th.deviceDescription = deviceConfiguration.deviceDescription;
                th.storeNumber = deviceConfiguration.pos.store.number;
                th.posNumber = deviceConfiguration.pos.posNumber;

                th.startTime = new Date();
                th.cashierEmpNo = posControlData.cashierEmpNo;
                Cashier c = configManager.findCashierByEmpNo(th.cashierEmpNo);
                th.cashierName = c.name;

                th.bookingDate = posControlData.bookingDate.toString();
                th.shiftId = posControlData.shiftId;

                th.type = type;
                transactionHeaderDao.saveTransactionHeader(th);

                TransactionFooter tf = new TransactionFooter();
                // The footer shares the header's ID, so the header save must already have filled
                // in th.id.
                tf.id = th.id;
                tf.noLines = 0;
                tf.endTime = new Date();
                // The balance goes into both the net and the gross amount. recoverFromEmergency
                // reads the gross amount back as the opening balance.
                tf.setAmountNet(openingBalance);
                tf.setAmountGross(openingBalance);
                if (paymentInfo != null) {
                    tf.paymentInfo = paymentInfo.toString();
                }

                transactionFooterDao.saveTransactionFooter(tf);
                return null;
            }
        });
    }

    /**
     * Advances the close step by step through OPEN, then CLOSE_PREPARING, then CLOSING, then
     * CLOSED. The three if-blocks run in sequence, so each state falls through into the next, and
     * each step persists its state only after its server call succeeds. A rerun after a failure
     * therefore resumes at the last persisted step. Any other state, such as LOCKED, passes all
     * blocks and returns null once the cashiers are logged off.
     */
    private ClosePosResponseData performClose(PosControlData pcd, ClosePosData closePosData) throws PosClosingException {
        try {
            logger.info("About to close the POS...");

            // Single cashier bistro being auto-logged off
            Cashier posCashier = configManager.findCashierByEmpNo(pcd.cashierEmpNo);
            // Only MultiCashierCounter logs off each slot that has a cashier. Every other mode
            // logs off the single cashier from the control data.
            if (pcd.posMode == PosMode.MultiCashierCounter) {
                for (int slotIdx = 0; slotIdx < posEngine.getSlotCount(); slotIdx++) {
                    Cashier cashier = posEngine.getSlotCashier(slotIdx);
                    if (cashier != null) {
                        posEngine.postCashierLogonOff(false, cashier);
                    }
                }
            } else {
                posEngine.postCashierLogonOff(false, posCashier);
            }

            if (pcd.posState == PosState.OPEN) {
                logger.info("Portal: close-preparing");
                serverCommunication.finishClosing();
                logger.info("POS: close-preparing");
                pcd.posState = PosState.CLOSE_PREPARING;
                posControlDataDao.updatePosControlData(pcd);
            }

            if (pcd.posState == PosState.CLOSE_PREPARING) {
                logger.info("Send any pending transactions to Portal");
                // Pending transactions are sent before the server is asked to confirm the close.
                // That way they reach the server before it marks the POS as closing.
                transactionDataSender.sendNewTransactions();

                logger.info("Portal: closing");
                serverCommunication.confirmClosing();
                logger.info("POS: closing");
                pcd.posState = PosState.CLOSING;
                posControlDataDao.updatePosControlData(pcd);
            }

            if (pcd.posState == PosState.CLOSING) {
                logger.info("Portal: closed");
                ClosePosResponseData closeResponse;
                // With closePosData, the server gets the close data and its denomCash becomes the
                // payment info of the POSCLOSE booking. Without it, a plain close request is sent
                // and no payment info is written.
                if (closePosData != null) {
                    closeResponse = serverCommunication.closePos(closePosData);
                } else {
                    closeResponse = serverCommunication.requestClosePos();
                }

                logger.info("Write POSCLOSE transaction and send final transaction to Portal");
                writeOpenCloseTransaction(
                        pcd, true, closeResponse.closingBalance,
                        closePosData != null ? closePosData.denomCash : null
                );

                // After the worker is woken and given 900 ms, the TSE block is retried. The loop
                // pre-decrements from 100, so it runs at most 100 times, with tryCount going from
                // 99 down to 0. On the last pass (0) the TSE service is initialized again before
                // the wake. It stops as soon as the reason is no longer TSE_UNSIGNED_TRANSACTIONS.
                int tryCount = 100;
                tseService.wakeWorker();
                try {
                    Thread.sleep(900);
                } catch (InterruptedException e) {/**/}
                transactionDataSender.sendNewTransactions();

                PosClosingException.Reason reason = getClosingBlockReason();
                if (reason == PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS) {
                    while (--tryCount >= 0) {
                        logger.error("still TSE_UNSIGNED_TRANSACTIONS. " + tryCount + " more tries");
                        tseService.wakeWorker();
                        if (tryCount == 0) {
                            tseService.initialize();
                            tseService.wakeWorker();
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {/**/}
                        reason = getClosingBlockReason();
                        if (reason != PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS) {
                            break;
                        }
                    }
                }

                // The unsent block uses "> 0" instead of ">= 0", so it runs at most 99 times, with
                // tryCount going from 99 down to 1, sending and then waiting one second each time.
                tryCount = 100;
                reason = getClosingBlockReason();
                if (reason == PosClosingException.Reason.UNSENT_TRANSACTIONS) {
                    while (--tryCount > 0) {
                        logger.error("still UNSENT_TRANSACTIONS. " + tryCount + " more tries...");
                        transactionDataSender.sendNewTransactions();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {/**/}
                        reason = getClosingBlockReason();
                        if (reason != PosClosingException.Reason.UNSENT_TRANSACTIONS) {
                            break;
                        }
                    }
                }
                logger.info("POS: closed");
                // CLOSED is set and the emergency state cleared after the retry loops, whatever
                // reason remains at that point.
                pcd.posState = PosState.CLOSED;
                pcd.emergencyState = null;
                posControlDataDao.updatePosControlData(pcd);

                logger.info("POS is now closed.");

                // An archive failure is only logged, so the close counts as complete once CLOSED
                // is persisted.
                try {
                    logger.info("archiving tse logs to portal.");
                    tseService.archiveExport();
                } catch (TseException e) {
                    logger.error("failed archiving tse during posclose", e);
                }

                reconnectTxSource();

                return closeResponse;
            }

            return null;

        } catch (TransactionDataException | TseException e) {
            // Send and TSE failures raised before CLOSED is persisted leave the last persisted
            // state in place. The next close or open attempt resumes from there.
            throw new PosClosingException(e);
        }
    }

    /**
     * Treats any non-null emergency state, either NEEDS_RECOVERY or RECOVERED, as set. Only a
     * finished close clears it.
     */
    private boolean hasEmergencyState() {
        PosControlData pcd = posControlDataDao.getPosControlData();
        return pcd != null && pcd.emergencyState != null;
    }

    private boolean isClosingState(PosControlData cd) {
        return cd != null && (cd.posState == PosState.CLOSE_PREPARING || cd.posState == PosState.CLOSING);
    }

    /**
     * A POS that is open or locked still counts as not open when the device configuration is
     * missing, or when its role has no transaction log and is not POS_CLIENT.
     */
    private boolean isOpenOrLocked(PosControlData cd) {
        if (cd != null && (cd.posState == PosState.OPEN || cd.posState == PosState.LOCKED)) {
            DeviceConfiguration deviceConfiguration = configManager.getDeviceConfiguration();
            return deviceConfiguration != null && (deviceConfiguration.role.hasTransactionLog()
                    || deviceConfiguration.role == DeviceConfiguration.Role.POS_CLIENT);
        }
        return false;
    }
}
