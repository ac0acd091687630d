/*
 * Stores EBill records and finds them either by the txId column or by a null sentTime. Each query
 * is built on a fresh ORMLite QueryBuilder from DaoBase, and SQLExceptions are wrapped in
 * DataAccessException.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.EBillDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The Class EBillDao implementation.
 */
public class EBillDaoImpl extends DaoBase<EBill, Long> implements EBillDao {

    /**
     * Instantiates a new e bill dao impl.
     * 
     * @param dao
     *            the dao
     */
    public EBillDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public EBill findEBillByTxId(Long txId) {
        EBill eBill = null;
        QueryBuilder<EBill, Long> queryBuilder = createQueryBuilder();
        try {
            queryBuilder.where().eq("txId", txId);
            // queryForFirst keeps only the first match and returns null when there is none, so any
            // extra rows for the same txId are ignored.
            eBill = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return eBill;
    }

    @Override
    public List<EBill> findUnsentEBills() {
        List<EBill> eBills = null;
        QueryBuilder<EBill, Long> queryBuilder = createQueryBuilder();
        try {
            // Rows with no sentTime are the ones treated as unsent.
            queryBuilder.where().isNull("sentTime");
            // Passing false sorts descending, so the highest id comes first.
            queryBuilder.orderBy("id", false);
            eBills = queryBuilder.query();

        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return eBills;
    }

    @Override
    public void saveEBill(EBill bill) {
        this.dao.createOrUpdate(bill);
    }

}
