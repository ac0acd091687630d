/*
 * Stores PayterminalReceipts entries and fetches the one for a transaction by its txId column,
 * using the DaoBase query builder and converting SQLException into DataAccessException.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * The Class PayterminalReceiptsDao implementation.
 */
public class PayterminalReceiptsDaoImpl extends
        DaoBase<PayterminalReceipts, Long> implements PayterminalReceiptsDao {

    /**
     * Instantiates a new payterminal receipts dao impl.
     * 
     * @param dao
     *            the dao
     */
    public PayterminalReceiptsDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void savePayterminalReceipts(PayterminalReceipts payterminalReceipts) {
        // createOrUpdate makes repeated saves of the same entity update its row instead of
        // inserting a second one.
        this.dao.createOrUpdate(payterminalReceipts);
    }

    @Override
    public PayterminalReceipts findPayterminalReceiptsByTxId(Long txId) {
        PayterminalReceipts payterminalReceipts = null;
        QueryBuilder<PayterminalReceipts, Long> queryBuilder = createQueryBuilder();
        try {
            queryBuilder.where().eq("txId", txId);
            // Takes only the first row for the txId, and null is returned when no row matches.
            payterminalReceipts = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return payterminalReceipts;
    }
}
