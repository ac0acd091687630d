package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.TransactionSent;

import java.util.List;

/**
 * The Interface TransactionSentDao.
 */
public interface TransactionSentDao {

    /**
     * Save transaction sent.
     * 
     * @param txSent
     *            the tx sent
     */
    public void saveTransactionSent(TransactionSent txSent);

    /**
     * Find the unsent transactions with a footer.
     * 
     * @return the ids of the footers that have no transaction sent entry yet
     */
    public List<Long> findUnsentTransactionsWithFooter();
}
