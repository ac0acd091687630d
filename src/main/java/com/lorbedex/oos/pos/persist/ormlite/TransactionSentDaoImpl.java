/*
 * Records which transactions have been sent and finds the ones still pending by checking footer
 * ids against the txId column of TransactionSent rows. The footer DAO is cast to its ORMLite class
 * to build the outer query, so it has to be a TransactionFooterDaoImpl.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionSent;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionSentDaoImpl extends DaoBase<TransactionSent, Long> implements TransactionSentDao {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    private final TransactionFooterDao footerDao;

    public TransactionSentDaoImpl(DataAccessExceptionDao dao, TransactionFooterDao footerDao) {
        super(dao);
        this.footerDao = footerDao;
    }

    @Override
    public void saveTransactionSent(TransactionSent txSent) {
        super.create(txSent);
    }

    // ids of all footers that have no TransactionSent entry yet
    @Override
    public List findUnsentTransactionsWithFooter() {
        try {
            QueryBuilder<TransactionFooter, Long> qb = ((TransactionFooterDaoImpl) footerDao).createQueryBuilder();
            qb.selectColumns("id");
            QueryBuilder<TransactionSent, Long> sent_qb =  createQueryBuilder();
            sent_qb.selectColumns("txId");
            // Once a TransactionSent is saved with a footer's id, that footer drops out of the
            // result on the next call.
            qb.where().notIn("id", sent_qb);
            qb.orderBy("id", true);
            // Only the id column is selected, so the returned footer objects carry nothing else
            // and only their ids are copied out. Ids come back in ascending order, and an empty
            // list means every footer has a sent record.
            List<TransactionFooter> transactionFooter = qb.query();
            List<Long> txIds = new ArrayList<Long>();
            for(TransactionFooter tf : transactionFooter) {
                txIds.add(tf.id);
            }
            logger.info("findUnsentTransactionsWithFooter(): " + txIds.size());
            return txIds;
        } catch (SQLException ex) {
            throw new DataAccessException(ex);
        }
    }
}
