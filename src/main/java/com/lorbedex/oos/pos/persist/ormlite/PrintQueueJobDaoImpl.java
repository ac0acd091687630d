/*
 * Reads and writes print queue jobs through DaoBase and its wrapped dao. Pending jobs come back in
 * ascending id order, printed jobs come back newest first and capped, and saving uses
 * createOrUpdate so the same job can be stored again after its pending flag changes. Query
 * failures surface as DataAccessException.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.PrintQueueJob;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.PrintQueueJobDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PrintQueueJobDaoImpl extends DaoBase<PrintQueueJob, Long> implements PrintQueueJobDao {

    public PrintQueueJobDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public List findPendingPrintQueueJobs() {
        // Ascending id keeps pending jobs lowest id first; an SQLException from building or
        // running the query is rethrown as DataAccessException.
        QueryBuilder qb = this.createQueryBuilder();
        try {
            qb.where().eq("pending", Boolean.TRUE);
            qb.orderBy("id", true);
            return qb.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public void savePrintQueueJob(PrintQueueJob printQueueJob) {
        this.dao.createOrUpdate(printQueueJob);
    }

    /**
     * Returns the 100 highest ids of the jobs no longer pending, newest first.
     */
    @Override
    public List findPrintedPrintQueueJobs() {
        QueryBuilder qb = this.createQueryBuilder();
        try {
            qb.where().eq("pending", Boolean.FALSE);
            return qb.orderBy("id", false).limit(100L).query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Returns every print queue job row, pending or printed, with no ordering applied.
     */
    @Override
    public List findAllAssortments() {
        return this.dao.queryForAll();
    }

    @Override
    public PrintQueueJob findPrintQueueJob(Long id) {
        return this.dao.queryForId(id);
    }
}
