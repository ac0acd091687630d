package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.TransactionKitchenPrinted;

/**
 * The Interface TransactionKitchenPrintedDao.
 */
public interface TransactionKitchenPrintedDao {

    /**
     * Find transaction kitchen printed.
     * 
     * @param kitchenTxId
     *            the kitchen tx id
     * @return the transaction kitchen printed
     */
    public TransactionKitchenPrinted findTransactionKitchenPrinted(
            long kitchenTxId);

    /**
     * Save transaction kitchen printed.
     * 
     * @param kitchenPrinted
     *            the kitchen printed
     */
    public void saveTransactionKitchenPrinted(TransactionKitchenPrinted kitchenPrinted);
}
