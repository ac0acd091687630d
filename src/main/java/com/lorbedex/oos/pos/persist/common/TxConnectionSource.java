package com.lorbedex.oos.pos.persist.common;

/**
 * DataBase-independent interface for TransactionAPI.
 */
public interface TxConnectionSource {

    /**
     * Begin transaction.
     * 
     * @param txName
     *            the tx name
     */
    public void beginTransaction(final String txName);

    /**
     * Commit transaction.
     */
    public void commitTransaction();

    /**
     * Rollback transaction.
     */
    public void rollbackTransaction();
}
