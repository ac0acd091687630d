package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;

/**
 * The Interface PayterminalReceiptsDao.
 */
public interface PayterminalReceiptsDao {

    /**
     * Save payterminal receipts.
     * 
     * @param payterminalReceipts
     *            the payterminal receipts
     */
    void savePayterminalReceipts(PayterminalReceipts payterminalReceipts);

    /**
     * Find payterminal receipts by tx id.
     * 
     * @param txId
     *            the tx id
     * @return the payterminal receipts
     */
    PayterminalReceipts findPayterminalReceiptsByTxId(Long txId);
}
