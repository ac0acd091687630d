/*
 * Drives a TSE signing device for the POS. A background Worker, started through start(),
 * repeatedly queries the current shift for transactions that still lack a start, order, receipt or
 * other-event signature, builds a process-data string for each and passes it to the TseConnector.
 * Once a disablement notice is set, the signers store placeholder TseSignature rows carrying that
 * notice instead of calling the connector. The worker waits on this service's monitor for up to 25
 * seconds, so wakeWorker can trigger a pass at once, and the synchronized public methods share
 * that same monitor. Roughly hourly the worker also uploads TseInformation to the server.
 */
package com.lorbedex.oos.pos.business.fiscal;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.TseInformation;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.Lazy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * interaction with the TSE.
 * - keeps track of whether (still) disabled
 * - notifies server about failure
 */
@Singleton
public class TseService {
	private static final Logger logger = LoggerFactory.getLogger(TseService.class);

	public static int maxSigningSeconds = 90;
	/**
	 * This is the minimum gap between uploads of TseInformation; the worker turns 3600 seconds
	 * into 3,600,000 ms in int arithmetic, which fits without overflow.
	 */
	public static int infoUpdateIntervalSeconds = 60 * 60; // 1hour
	/**
	 * This pause is inserted before signing requests while slow simulation is on: 15,000 ms.
	 */
	public static long slowSimulationDelayMs = 15 * 1000;

	@Inject ConfigManager configManager;
	@Inject TseConnectorProvider tseConnectorProvider;
	@Inject PosControlDataDao posControlDataDao;
	@Inject TransactionHeaderDao transactionHeaderDao;
	@Inject TransactionFooterDao transactionFooterDao;
	@Inject TseSignatureDao tseSignatureDao;
	@Inject ServerCommunication serverCommunication;
	@Inject Lazy<PosEngine> posEngineLazy;

	/**
	 * start() obtains the connector once from the provider; while it is null, most public methods
	 * return early with null, false or nothing.
	 */
	private TseConnector tseConnector;
	/**
	 * The constructor sets this and the loop's end clears it, which lets start() tell whether a
	 * worker is running.
	 */
	private Worker worker;
	/**
	 * Only setDisablementNotice assigns this, so once it is set the signers stay in placeholder
	 * mode for the life of this instance.
	 */
	private String disablementNotice; // != null means tse currently somehow in error

	/**
	 * These are test switches: slow adds a delay before signing requests, and defect makes signing
	 * throw and makes the state read Defect.
	 */
	private boolean simulateSlowTse = false;
	private boolean simulateDefectTse = false;

	/**
	 * This holds the time the last order pass finished; sendOrderData skips bills last modified
	 * before it, and it stays null until the first pass in a bistro or restaurant mode.
	 */
	private Date lastOpenUpdate = null;




	/**
	 * The loop waits until the device is paired as a POS with control data and registers its
	 * client id. It then repeats a signing pass, a disconnect, an optional info upload and a wait
	 * of up to 25 seconds.
	 */
	class Worker extends Thread {
		/**
		 * This is kept per worker, so a replacement worker uploads on its first pass; only a
		 * successful upload sets it, so a failed upload is tried again on the next pass.
		 */
		Long lastInfoUpdate = null;
		/**
		 * This flag keeps a second upload thread from starting while one is still running.
		 */
		boolean infoUpdateRunning = false;

		/**
		 * Assigns the field before start(), so a second start() call sees a live worker and does
		 * not create another.
		 */
		public Worker() {
			worker = this;
		}
		public void run() {
			while (true) {
				// The loop polls every 5 seconds and needs all three conditions, because the
				// client id below dereferences pos.store and the signing passes read the shift id
				// from the control data.
				if (configManager.isConfigured() && configManager.getDeviceConfiguration().pos != null && posControlDataDao.getPosControlData() != null) {
					break;
				}
				logger.warn("Worker start: device not paired, or not a POS. sleeping.");
				try {
					sleep(5000);
				} catch (InterruptedException e) {
				}
			}
			logger.info("Worker starting " + getName() + " tseConnector:" + tseConnector);

			String expectedClientId1 = buildClientId(configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber);
			// Registers this device's own client id once per worker start; a TSE that cannot be
			// reached or is not initialized yet is only logged.
			try {
				tseConnector.registerClient(expectedClientId1);
			} catch (Exception e) {
				logger.warn("TSE registerClient failed: " + e);
			}

			while (!Thread.interrupted()) {
				try {
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}

					// sign unsigned transactions
					signUnsignedTransactions();

					// The connection is dropped after each signing pass, before the info check and
					// the wait.
					tseConnector.disconnect();

					// For example, with the default interval an upload is due when lastInfoUpdate
					// is older than now minus 3,600,000 ms, or when there has been none yet.
					if (!infoUpdateRunning && (lastInfoUpdate == null || lastInfoUpdate < System.currentTimeMillis() - infoUpdateIntervalSeconds * 1000)) {
						final TseInformation info = getInformation();
						// Without a serial the upload is skipped, and because lastInfoUpdate stays
						// unchanged it is tried again on the next pass.
						if (info.serial != null) {
							infoUpdateRunning = true;
							// The upload runs on its own thread so a slow server does not hold up
							// signing, and finally resets the flag whether the upload succeeds or
							// fails.
							new Thread() {
								public void run() {
									try {
										serverCommunication.storeTseInformation(info);
										logger.info("TSE info updated in portal");
										lastInfoUpdate = System.currentTimeMillis();
									}
									catch (Exception ee) {
										logger.error("TSE Info update to portal failed.", ee);
									}
									finally {
										infoUpdateRunning = false;
									}
								}
							}.start();
						} else {
							logger.warn("tse no serial - unable to update portal");
						}
					}

					// Waiting releases the service monitor for the synchronized public methods;
					// wakeWorker's notifyAll ends the wait early, and otherwise it times out after
					// 25 seconds.
					synchronized (TseService.this) {
						try {
							TseService.this.wait(25000);
						} catch (InterruptedException e) {
						}
					}
				}
				catch (Exception e) {
					// Any failure in a pass, including one from getInformation, is logged and the
					// loop goes on.
					logger.error("failure in Worker", e);
				}
			}

			logger.info("Worker terminating " + getName());
			// Clearing the field lets a later start() create a new worker.
			worker = null;
		}
	}



	/**
	 * This stores a placeholder for a transaction that was not signed: empty signature fields,
	 * transaction number -1, and an error text built from the disablement notice. The process type
	 * is passed through unchanged from the caller.
	 */
	private void saveUnsignedSignature(Long txHeaderId, String clientId, String processType, String processData) {
		TseSignature sig = new TseSignature();
		sig.clientId      = clientId;
		sig.processType   = processType;
		sig.processData   = processData;
		sig.sigAlgo       = "";
		sig.tseLogTimeFormat = "";
		sig.tseSerial     = "";
		sig.sigTimestamp  = "";
		sig.txNum         = -1L;
		sig.sigValue      = "";
		sig.txHeaderId    = txHeaderId;
		sig.error         = disablementNotice+" Beleg nicht signiert.";
		tseSignatureDao.saveTseSignature(sig);
	}



	/**
	 * This sends a bill's current positions as an order update. It skips the bill when signing is
	 * disabled, when the bill is not found by id, or when it was last modified before the previous
	 * order pass; a null lastModified or lastOpenUpdate always sends.
	 */
	private void sendOrderData(TransactionHeader tx) throws TseException {
		String clientId = buildClientId(tx.storeNumber, tx.posNumber);

		if (isDisabled()) {
			return;
		}

		if (simulateDefectTse) {
			throw new TseException("simulateDefectTse");
		}

		// has anything been updated after lastOpenUpdate?
		java.util.List<OpenBillOverview> list = transactionHeaderDao.findTransactionHeadersIn(Collections.singletonList(tx.id));
		if (list.isEmpty()) {
			logger.info("lastOpenUpdate="+lastOpenUpdate+", bill#"+tx.id+"=notfound / long longer open?. no update needed.");
			return;
		}
		OpenBillOverview openBillOverview = list.get(0);
		if (lastOpenUpdate != null && openBillOverview.lastModified != null && openBillOverview.lastModified.before(lastOpenUpdate)) {
			logger.info("lastOpenUpdate="+lastOpenUpdate+", bill#"+tx.id+"="+openBillOverview.lastModified+". no update needed.");
			return;
		}
		logger.info("lastOpenUpdate="+lastOpenUpdate+", bill#"+tx.id+"="+openBillOverview.lastModified+". update needed.");

		Bill bill = posEngineLazy.get().toBill(tx);

		// Version: Bestellung-V1
		// one row per position: amount;"name";individualPrice, rows separated by \r
		boolean alreadyPrintedRow = false;
		// For example, positions (2, Cola "light", 2.509) and (1, Water, null) give 2;"Cola
		// ""light""";2.50, then \r, then 1;"Water";0: quotes inside names are doubled and prices
		// are cut to two decimals with DOWN.
		StringBuilder processData = new StringBuilder();
		for (Bill.BillPosition pos : bill.positions) {
			// The separator goes before every row except the first, so there is never a trailing
			// \r.
			if (!alreadyPrintedRow) {
				alreadyPrintedRow = true;
			} else {
				processData.append("\r");
			}
			processData.append(pos.amount);
			processData.append(";\"");
			processData.append(pos.name.replaceAll("\"", "\"\""));
			processData.append("\";");
			processData.append(pos.individualPrice != null ? pos.individualPrice.withScale(2, RoundingMode.DOWN).getAmount() : "0");
		}
		tseConnector.startTransaction(tx.id, clientId, "Bestellung-V1", processData.toString());
	}

	/**
	 * This compares the rate against the footer's six rate slots in order and returns the first
	 * match's gross; compareTo ignores scale, so 19.00 matches a stored 19.0. With no match the
	 * result is zero in the footer's currency, which prints as 0.00.
	 */
	private static BigMoney grossForTaxRate(TransactionFooter txF, BigDecimal taxRate) {
		if (txF.tax1Rate != null && taxRate.compareTo(txF.tax1Rate) == 0) {
			return txF.getTax1Gross();
		} else if (txF.tax2Rate != null && taxRate.compareTo(txF.tax2Rate) == 0) {
			return txF.getTax2Gross();
		} else if (txF.tax3Rate != null && taxRate.compareTo(txF.tax3Rate) == 0) {
			return txF.getTax3Gross();
		} else if (txF.tax4Rate != null && taxRate.compareTo(txF.tax4Rate) == 0) {
			return txF.getTax4Gross();
		} else if (txF.tax5Rate != null && taxRate.compareTo(txF.tax5Rate) == 0) {
			return txF.getTax5Gross();
		} else if (txF.tax6Rate != null && taxRate.compareTo(txF.tax6Rate) == 0) {
			return txF.getTax6Gross();
		}
		return BigMoney.zero(txF.getAmountGross().getCurrencyUnit());
	}


	/**
	 * sign a TSE endtransaction.
	 */
	private void signEndTx(TransactionHeader tx, TransactionFooter txF) throws TseException {
		if (simulateSlowTse && !isDisabled()) {
			try {
				logger.info("signEndTx simulateSlowTse: sleep " + slowSimulationDelayMs + "ms now");
				Thread.sleep(slowSimulationDelayMs);
			} catch (InterruptedException ignored) {
			}
		}

		String clientId = buildClientId(tx.storeNumber, tx.posNumber);

		// Stornierter offener Beleg     = "AVBelegabbruch^0.00_0.00_0.00_0.00_0.00^"
		// Beleg                         = "Beleg^StA_StB_StC_StD_StE^betrag:Typ[:curr]"
		//    StA ... StE = Bruttoumsaetze bei 19% (+16%), 7% (+5%), 9%, 5.5%, 0%
		// Typ = Bar, Unbar
		// curr nur wenn nicht EUR
		// Zahlungsteil entfaellt bei Betrag 0,00

		StringBuilder processData = new StringBuilder();
		if (txF.voidType == VoidType.TOTAL) {
			processData.append("AVBelegabbruch^0.00_0.00_0.00_0.00_0.00^");	// abgebrochenen Beleg konservieren ; siehe oben
		} else {
			processData.append("Beleg");
			processData.append("^");
			if (tx.type == TransactionType.SALE) {
				// For example, footer slots 19.00 with gross 11.90 and 7.00 with gross 5.35, a
				// gross total of 17.25, cash and EUR give
				// Beleg^11.90_5.35_0.00_0.00_0.00^17.25:Bar.
				processData.append(
					grossForTaxRate(txF, new BigDecimal("19.00")).plus(grossForTaxRate(txF, new BigDecimal("16.00"))).getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString()
				);
				processData.append("_");
				processData.append(
					grossForTaxRate(txF, new BigDecimal("7.00")).plus(grossForTaxRate(txF, new BigDecimal("5.00"))).getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString()
				);
				processData.append("_");
				processData.append(
					grossForTaxRate(txF, new BigDecimal("9.00")).getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString()
				);
				processData.append("_");
				processData.append(
					grossForTaxRate(txF, new BigDecimal("5.50")).getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString()
				);
				processData.append("_");
				processData.append(
					grossForTaxRate(txF, new BigDecimal("0.00")).getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString()
				);
				processData.append("^");
				if (!txF.getAmountGross().isZero()) {
					processData.append(txF.getAmountGross().getAmount().toPlainString());
					processData.append(":");
					if (txF.paymentType == PaymentType.CASH) {
						processData.append("Bar");
					} else {
						processData.append("Unbar");
					}
					if (!CurrencyUnit.EUR.equals(txF.getAmountGross().getCurrencyUnit())) {
						processData.append(":");
						processData.append(txF.getAmountGross().getCurrencyUnit().getCurrencyCode());
					}
				}
			}
			else if (tx.type == TransactionType.ONLINEACCOUNTCHARGE) {
				// Account charges put the whole gross in the last slot and always report cash.
				processData.append("0.00_0.00_0.00_0.00_");
				processData.append(txF.getAmountGross().getAmount().toPlainString());
				processData.append("^");
				processData.append(txF.getAmountGross().getAmount().toPlainString());
				processData.append(":");
				processData.append("Bar");
			}
			else {
				// Any other type throws, which ends the current pass in signUnsignedTransactions.
				throw new TseException("processData illegal type inside signEndTx "+tx.type);
			}
		}
		logger.info("signEndTx processData(tx="+txF.id+"): '"+processData.toString());

		// The string is built before the disabled check, so the placeholder row carries the same
		// process data that would have been signed.
		if (isDisabled()) {
			saveUnsignedSignature(tx.id, clientId, "Kassenbeleg-V1", processData.toString());
			return;
		}
		if (simulateDefectTse) {
			throw new TseException("simulateDefectTse");
		}

		tseConnector.startTransaction(tx.id, clientId, "Kassenbeleg-V1", processData.toString());
	}


	/**
	 * sign a TSE "SonstigerVorgang" transaction.
	 */
	private void signOtherTx(TransactionHeader tx, TransactionFooter txF) throws TseException {
		if (simulateSlowTse && !isDisabled()) {
			try {
				logger.info("signOtherTx simulateSlowTse: sleep " + slowSimulationDelayMs + "ms now");
				Thread.sleep(slowSimulationDelayMs);
			} catch (InterruptedException ignored) {
			}
		}

		String clientId = buildClientId(tx.storeNumber, tx.posNumber);

		//sonst.Vorgang  Details:
		//
		// TransactionType.POSOPEN:   POSOPEN   -> Nettobetrag
		// TransactionType.POSCLOSE:  POSCLOSE  -> Nettobetrag
		// TransactionType.LOGON:     LOGON     -> Kassierer-Nr.
		// TransactionType.LOGOFF:    LOGOFF    -> Kassierer-Nr.

		StringBuilder processData = new StringBuilder();

		// For example, a LOGON by cashier 17 yields LOGON 17, and a POSOPEN with net 150.00 yields
		// POSOPEN 150.00.
		if (tx.type == TransactionType.LOGON || tx.type == TransactionType.LOGOFF) {
			processData.append(tx.type);
			processData.append(" ");
			processData.append(tx.cashierEmpNo);
		}
		else if (tx.type == TransactionType.POSOPEN || tx.type == TransactionType.POSCLOSE) {
			processData.append(tx.type);
			processData.append(" ");
			processData.append(txF.getAmountNet().getAmount().toPlainString());
		} else {
			throw new TseException("processData notImplementedYet for "+tx.type);
		}

		logger.info("signOtherTx processData(tx="+txF.id+"): '"+processData.toString()+"'");
		if (isDisabled()) {
			saveUnsignedSignature(tx.id, clientId, "SonstigerVorgang", processData.toString());
			return;
		}
		if (simulateDefectTse) {
			throw new TseException("simulateDefectTse");
		}

		tseConnector.startTransaction(tx.id, clientId, "SonstigerVorgang", processData.toString());
	}


	/**
	 * sign a TSE start transaction
	 */
	private void signStartTx(TransactionHeader tx) throws TseException {
		String clientId = buildClientId(tx.storeNumber, tx.posNumber);

		// Start transactions use an empty process type and data. These match the "" filter in
		// signUnsignedTransactions.
		if (isDisabled()) {
			saveUnsignedSignature(tx.id, clientId, "", "");
			return;
		}
		if (simulateDefectTse) {
			throw new TseException("simulateDefectTse");
		}
		// Here the delay follows the disabled and defect checks, so a placeholder save or a
		// simulated failure returns without waiting.
		if (simulateSlowTse && !isDisabled()) {
			try {
				logger.info("signStartTx: simulateSlowTse: sleep " + slowSimulationDelayMs + "ms now");
				Thread.sleep(slowSimulationDelayMs);
			} catch (InterruptedException ignored) {
			}
		}
		tseConnector.startTransaction(tx.id, clientId, "", "");
	}


	/**
	 * signs all not yet signed transactions of the current shift
	 */
	private void signUnsignedTransactions() {
		if (tseConnector == null) {
			logger.warn("signUnsignedTransactions() but tseConnector not initialzed yet");
			return;
		}
		logger.info("signUnsignedTransactions");
		try {
			PosControlData pcd = posControlDataDao.getPosControlData();

			// start tx: starttx und logon und posopen
			List<TransactionHeader> unsignedOpenTxs = transactionHeaderDao.findUnsignedTransactionHeaders(pcd.shiftId, TransactionType.SALE, "", tseSignatureDao);
			unsignedOpenTxs.addAll(transactionHeaderDao.findUnsignedTransactionHeaders(pcd.shiftId, TransactionType.ONLINEACCOUNTCHARGE, "", tseSignatureDao));
			unsignedOpenTxs.addAll(transactionHeaderDao.findUnsignedTransactionHeaders(pcd.shiftId, TransactionType.LOGON, "", tseSignatureDao));
			unsignedOpenTxs.addAll(transactionHeaderDao.findUnsignedTransactionHeaders(pcd.shiftId, TransactionType.LOGOFF, "", tseSignatureDao));
			unsignedOpenTxs.addAll(transactionHeaderDao.findUnsignedTransactionHeaders(pcd.shiftId, TransactionType.POSOPEN, "", tseSignatureDao));
			unsignedOpenTxs.addAll(transactionHeaderDao.findUnsignedTransactionHeaders(pcd.shiftId, TransactionType.POSCLOSE, "", tseSignatureDao));
			logger.debug("unsignedOpenTxs("+pcd.shiftId+"):" + unsignedOpenTxs.size());
			// A throw from any signer jumps to the catch below and skips the remaining
			// transactions and stages until the next pass.
			for (TransactionHeader tx: unsignedOpenTxs) {
				signStartTx(tx);
			}

			// order tx
			if (posEngineLazy.get().isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.MultiCashierBistro, PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
				List<TransactionHeader> unsignedOrderTxs = transactionHeaderDao.findAllTransactionHeaders();
				for (TransactionHeader tx: unsignedOrderTxs) {
					sendOrderData(tx);
				}
				// This is set only when the whole loop succeeds, so an exception keeps the old
				// time and the same bills are checked again next pass.
				lastOpenUpdate = new Date();
			}

			// The second stage collects sales and account charges still needing a receipt
			// signature, reusing the list variable.
			unsignedOpenTxs = transactionHeaderDao.findTransactionHeadersForExport(pcd.shiftId, TransactionType.SALE, "Kassenbeleg-V1", tseSignatureDao);
			unsignedOpenTxs.addAll(transactionHeaderDao.findTransactionHeadersForExport(pcd.shiftId, TransactionType.ONLINEACCOUNTCHARGE, "Kassenbeleg-V1", tseSignatureDao));
			logger.debug("unsignedCloseTxs("+pcd.shiftId+"):" + unsignedOpenTxs.size());
			for (TransactionHeader tx: unsignedOpenTxs) {
				// The footer is loaded with the header's id.
				TransactionFooter txF = transactionFooterDao.findById(tx.id);
				signEndTx(tx, txF);
			}

			// signOtherTx
			unsignedOpenTxs = transactionHeaderDao.findTransactionHeadersForExport(pcd.shiftId, TransactionType.LOGON, "SonstigerVorgang", tseSignatureDao);
			unsignedOpenTxs.addAll(transactionHeaderDao.findTransactionHeadersForExport(pcd.shiftId, TransactionType.LOGOFF, "SonstigerVorgang", tseSignatureDao));
			unsignedOpenTxs.addAll(transactionHeaderDao.findTransactionHeadersForExport(pcd.shiftId, TransactionType.POSOPEN, "SonstigerVorgang", tseSignatureDao));
			unsignedOpenTxs.addAll(transactionHeaderDao.findTransactionHeadersForExport(pcd.shiftId, TransactionType.POSCLOSE, "SonstigerVorgang", tseSignatureDao));
			logger.debug("unsignedOtherTxs("+pcd.shiftId+"):" + unsignedOpenTxs.size());
			for (TransactionHeader tx: unsignedOpenTxs) {
				TransactionFooter txF = transactionFooterDao.findById(tx.id);
				signOtherTx(tx, txF);
			}

		} catch (Exception e) {
			logger.error("signUnsignedTransactions", e);
		}
	}

	/**
	 * Being synchronized keeps two callers from both creating a worker; the connector is fetched
	 * only while still null, and a new worker starts only if none is alive.
	 */
	public synchronized void start() {
		if (tseConnector == null) {
			tseConnector = tseConnectorProvider.getConnector();
		}
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return;
		}

		if (worker == null || worker.isInterrupted() || !worker.isAlive()) {
			new Worker().start();
		}
	}

	public TseInformation.TseState getState() {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return null;
		}
		// The connector state is logged before defect simulation can override what is returned.
		logger.info("state:"+tseConnector.getState());
		if (simulateDefectTse) {
			return TseInformation.TseState.Defect;
		}
		return tseConnector.getState();
	}


	/**
	 * Signaturalgorithmus
	 */
	public String getSignatureAlgorithm() {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return null;
		}
		return tseConnector.getSerialNumber();
	}

	/**
	 * Public key of the TSE; the callers put it on receipts and transfers as tsePubKey.
	 */
	public String getTimeFormat() {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return null;
		}
		return tseConnector.getPublicKey();
	}

	/**
	 * TseSerial
	 */
	public String getSerial() {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return null;
		}
		return tseConnector.getSerialNumber();
	}




	/**
	 * The steps run in order: export to a local file, upload it with the serial and client id,
	 * update the TSE time, then delete the file. Any failure is logged and rethrown as
	 * TseException, and a failure before the delete leaves the file in place.
	 */
	public synchronized Long archiveExport() throws TseException {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return null;
		}
		try {
			String clientId = buildClientId(configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber);
			TseConnector.ExportArchive exportArchive = tseConnector.exportArchive();
			logger.info("archiveExport(" + exportArchive.file.getAbsolutePath() + "): len=" + exportArchive.file.length() + " chk=" + exportArchive.length+" serial="+getSerial());

			// The server's id for the upload becomes the return value.
			final Long id = serverCommunication.uploadFile(getSerial(), clientId, exportArchive.file, exportArchive.length);
			logger.info("send. id="+id);

			tseConnector.updateTime();
			exportArchive.file.delete();
			logger.info("deleted locally. id=" + id);

			return id;
		} catch (Exception e) {
			logger.error("archiveExport", e);
			throw new TseException("tse archiveExport failed", e);
		}
	}

	public void setDisablementNotice() {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return;
		}
		// This records when the disruption began as an ISO timestamp with the T replaced by a
		// space; calling it again overwrites the time.
		disablementNotice = "TSE-Störung seit "+ DateUtil.formatIsoSeconds(new Date()).replace('T', ' ')+".";
	}
	public String getDisablementNotice() {
		return disablementNotice;
	}

	@SneakyThrows
	public synchronized void factoryReset() throws TseException {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return;
		}
		try {
			// A failure here is wrapped in TseException together with the cause's message.
			tseConnector.logout();
		}
		catch (Exception e) {
			throw new TseException("tse factoryReset failed "+(e != null ? e.getMessage() : ""), e);
		}
	}


	/**
	 * Returns whether the connector authenticates this device's client id, or false without a
	 * connector.
	 */
	@SneakyThrows
	public synchronized boolean checkTse() throws TseException {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return false;
		}
		try {
			String clientId = buildClientId(configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber);
			return tseConnector.authenticate(clientId);
		}
		catch (Exception e) {
			throw new TseException("tse factoryReset failed "+(e != null ? e.getMessage() : ""), e);
		}
	}


	/**
	 * Fetches connector info for this device's client id and stamps it with that id, the current
	 * time and the disablement notice; the worker uploads the result to the server. Defect
	 * simulation overrides the reported state.
	 */
	public synchronized TseInformation getInformation() throws TseException {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return null;
		}
		try {
			String clientId = buildClientId(configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber);
			TseInformation info = tseConnector.info(clientId);
			info.lastClientId = clientId;
			info.lastSeenAt = new Date();
			info.lastDisablementNotice = disablementNotice;
			if (simulateDefectTse) {
				info.state = TseInformation.TseState.Defect;
				info.stateDetail = "simulating Defect TSE";
			}
			return info;
		} catch (Exception e) {
			throw new TseException("tse info failed", e);
		}
	}

	@SneakyThrows
	public synchronized void initialize() throws TseException {
		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return;
		}
		try {
			String clientId = buildClientId(configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber);
			// The client id built from the paired store and POS numbers is what setAdminPin
			// receives.
			tseConnector.setAdminPin(clientId);
		} catch (Exception e) {
			throw new TseException("tse initialize failed: "+(e != null ? e.getMessage() : ""), e);
		}
	}


	/**
	 * For example, store 12 and POS 3 give 12-3; a null number prints as null, as in null-3.
	 */
	public static String buildClientId(Long storeNumber, Long posNumber) {
		return storeNumber+"-"+posNumber;
	}

	/**
	 * This is true once a disablement notice is set, after which the signers save placeholders
	 * instead of calling the connector.
	 */
	public boolean isDisabled() {
		return disablementNotice != null;
	}

	/**
	 * Reports only whether a connector was obtained, not whether the device responds.
	 */
	public boolean isConnected() {
		return tseConnector != null;
	}

	/**
	 * wake the worker immediately
	 */
	public void wakeWorker() {
		if (tseConnector == null) {
			return;
		}
		logger.info("onNewTx(): running tse worker immediately");
		// notifyAll needs the monitor the worker waits on; calling it without holding that monitor
		// throws IllegalMonitorStateException.
		synchronized (TseService.this) {
			TseService.this.notifyAll();
		}
	}

	/**
	 * Selbsttest:
	 * - meldet sich mit der Client-ID bei der TSE an
	 */
	@SneakyThrows
	public synchronized void selfTest() throws TseException {

		if (tseConnector == null) {
			logger.debug("no TSE configured");
			return;
		}
		try {
			String clientId = buildClientId(configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber);
			// This is the same registration the worker performs at its start, but failures here
			// are thrown instead of logged.
			tseConnector.registerClient(clientId);
		}
		catch (Exception e) {
			throw new TseException("tse selfTest failed "+(e != null ? e.getMessage() : ""), e);
		}
	}

	/**
	 * Defect simulation makes each signer throw unless signing is disabled, and makes getState and
	 * getInformation report Defect.
	 */
	public void setDefectSimulation(boolean simulateDefectTse) {
		this.simulateDefectTse = simulateDefectTse;
	}

	public boolean isDefectSimulation() {
		return this.simulateDefectTse;
	}

	/**
	 * Slow simulation delays each start, receipt and other-event signing by slowSimulationDelayMs
	 * while signing is not disabled.
	 */
	public void setSlowSimulation(boolean simulateSlowTse) {
		this.simulateSlowTse = simulateSlowTse;
	}

	public boolean isSlowSimulation() {
		return this.simulateSlowTse;
	}

}
