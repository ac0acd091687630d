/*
 * Gathers up to 500 unsent transactions that already have a footer and turns each into a
 * TransactionData from its header, lines and footer. While a TSE is connected, it also attaches
 * TSE signatures and skips any transaction whose signatures are not yet complete. It uploads the
 * batch through ServerCommunication and only then records each uploaded transaction as sent, all
 * inside one TransactionalExecutor call. Because the method is synchronized on this singleton,
 * calls on the same instance never overlap. That way two runs cannot upload the same unsent rows
 * at once.
 */
package com.lorbedex.oos.pos.business.setup;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.entity.EmergencyState;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionSent;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class TransactionDataSender {
	private static Logger logger = LoggerFactory.getLogger(TransactionDataSender.class);

	@Inject TransactionalExecutor executor;
	@Inject TransactionHeaderDao headerDao;
	@Inject TransactionLineDao lineDao;
	@Inject TransactionFooterDao footerDao;
	@Inject TseSignatureDao tseSignatureDao;
	@Inject TransactionSentDao transactionSentDao;
	@Inject ServerCommunication serverCommunication;
	@Inject PosControlDataDao posControlDataDao;
	@Inject protected TseService tseService;

	/**
	 * Returns how many transactions were uploaded and marked sent. It returns 0 when the POS needs
	 * emergency recovery or nothing is pending. If storeTransactions throws, no sent records are
	 * written, so the next call picks up the same transactions again.
	 */
	public synchronized long sendNewTransactions() throws TransactionDataException {
		PosControlData posControlData = posControlDataDao.getPosControlData();
		// Missing control data is not treated as an emergency, so sending goes ahead.
		if (posControlData != null && posControlData.emergencyState == EmergencyState.NEEDS_RECOVERY) {
			logger.info("Don't run transaction data sender as POS needs recovery from emergency state first.");
			return 0;
		}
		
		List<Long> toBeSent = transactionSentDao.findUnsentTransactionsWithFooter();
		if(toBeSent.size() == 0) {
			logger.info("no unsent transaction");
			return 0;
		}

		// Take only 500 transactions at a time
		final int noOfTransactionsToUpload = 500;
		// For example, with 730 pending ids this call handles the first 500 and leaves 230 for a
		// later call.
		if (toBeSent.size() > noOfTransactionsToUpload) {
			logger.warn("Have {} new pos transactions for sending! Sending only first 500 right now", toBeSent.size());
			toBeSent = toBeSent.subList(0, noOfTransactionsToUpload);
		}

		logger.info("Preparing {} new pos transactions for archiving", toBeSent.size());

		final List<TransactionData> transactionDataList = new ArrayList<>();
		// Create transaction data classes to prepare for sending
		for(Long txId : toBeSent) {
			TransactionHeader txHeader = headerDao.findById(txId);
			final List txLines = lineDao.findTransactionLinesByTxId(txId);
			TransactionFooter txFooter = footerDao.findById(txId);
			TseSignature tseSignature = null;
			TseSignature tseSignatureTxStart = null;
			TseSignature tseSignatureTxFinish = null;
			TseSignature tseSignatureOther = null;

			// Check if TSE is connected
			if (tseService.isConnected()) {
				// Get the TSE signatures for this transaction
				tseSignatureTxStart = tseSignatureDao.findTseSignatureByHeaderId(txId);
				// All three lookups use the same txId through different finder methods. Which of
				// them come back non-null is what the type rules below test.
				tseSignatureTxFinish = tseSignatureDao.findTseSignatureByTxId(txId);
				tseSignatureOther = tseSignatureDao.findTseSignatureById(txId);

				// TSE Signatures rules:
				// If TSE Signatures are not complete then don't upload them
				if ((txHeader.type == TransactionType.SALE || txHeader.type == TransactionType.ONLINEACCOUNTCHARGE) &&
						(tseSignatureTxStart == null || tseSignatureTxFinish == null)) {
					// We have a TSE but the signature for this particular transaction isn't ready yet
					logger.warn("not archiving tx#" + txId + "(" + txHeader.type + " as we're still missing tse signature(s)" +
							(tseSignatureTxStart == null ? " start " : "") + (tseSignatureTxFinish == null ? " end" : ""));
					// A skipped transaction keeps no sent record, so it is retried on later calls
					// until its signatures exist.
					continue;
				}
				// If the transaction is LOGON, LOGOFF, POSOPEN or POSCLOSE then the tseSignatureTxStart and tseSignatureOther should be present
				if ((txHeader.type == TransactionType.LOGON || txHeader.type == TransactionType.LOGOFF ||
						txHeader.type == TransactionType.POSOPEN || txHeader.type == TransactionType.POSCLOSE) &&
						(tseSignatureTxStart == null || tseSignatureOther == null)) {
					logger.warn("not archiving tx#" + txId + " as we're still missing tse signature(s) " +
							(tseSignatureTxStart == null ? "start " : " ") + (tseSignatureOther == null ? "other" : ""));
					// These transaction types need a start signature and an other signature rather
					// than a finish one. As above, the transaction stays unsent for a later retry.
					continue;
				}
				// Use the finish signature, or the other signature if there is no finish signature
				tseSignature = tseSignatureTxFinish != null ? tseSignatureTxFinish : tseSignatureOther;
			}
			// Without a connected TSE, both signature arguments stay null and the transaction is
			// sent unsigned. With one, the finish signature is preferred over the other signature.
			final TransactionData transactionData = new TransactionData(txHeader, txLines, txFooter, null, null, null,
					tseSignatureTxStart, tseSignature, null);
			transactionDataList.add(transactionData);
		}
		if(!transactionDataList.isEmpty()) {
			logger.info("sendNewTransactions(): " + transactionDataList.size());
			// The upload happens before any sent record is saved. A failed upload therefore never
			// marks transactions as sent.
			serverCommunication.storeTransactions(transactionDataList);
			// record the transmitted transactions as sent
			executor.execute(new Callable<Void>() {
				@Override
				public Void call() {
					// Only transactions actually placed in the upload list are marked, so those
					// skipped for missing signatures stay pending.
					for(TransactionData transactionData : transactionDataList) {
						TransactionSent sent = new TransactionSent();
						sent.txId = transactionData.txHeader.id;
						sent.sentTime = new Date();
						transactionSentDao.saveTransactionSent(sent);
					}
					return null;
				}
			});
		}
		logger.info("Sent {} new pos transactions", transactionDataList.size());
		// The count can be lower than the number of pending ids taken, because transactions with
		// incomplete signatures were skipped.
		return transactionDataList.size();
	}
}
