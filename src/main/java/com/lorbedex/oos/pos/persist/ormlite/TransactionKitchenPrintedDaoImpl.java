/*
 * Looks up and stores the kitchen-print record of a transaction, found through its txId column.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.TransactionKitchenPrinted;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao;

import java.util.List;

public class TransactionKitchenPrintedDaoImpl extends DaoBase<TransactionKitchenPrinted, Long> implements TransactionKitchenPrintedDao {

    public TransactionKitchenPrintedDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    /**
     * Expects at most one record per txId: exactly one is returned, none gives null, and more than
     * one throws DataAccessException naming the txId.
     */
    @Override
    public TransactionKitchenPrinted findTransactionKitchenPrinted(long id) {
        List list = this.dao.queryForEq("txId", id);
        if(list.size() == 1) {
            return (TransactionKitchenPrinted) list.get(0);
        } else if(list.size() > 1) {
            throw new DataAccessException("Found more than one transaction_kitchenprinted record for given txId " + id);
        } else {
            return null;
        }
    }

    /**
     * Saves via createOrUpdate on the wrapped dao rather than DaoBase.create.
     */
    @Override
    public void saveTransactionKitchenPrinted(TransactionKitchenPrinted transactionKitchenPrinted) {
        this.dao.createOrUpdate(transactionKitchenPrinted);
    }
}
