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
     * Find all transaction sent.
     * 
     * @return the list< transaction sent>
     */
    public List<TransactionSent> findAllTransactionSent();
}
