package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.PrintQueueJob;

import java.util.List;

/**
 * The Interface PrintQueueJobDao.
 */
public interface PrintQueueJobDao {

    /**
     * Find pending print queue jobs.
     * 
     * @return the list< print queue job>
     */
    List<PrintQueueJob> findPendingPrintQueueJobs();

    /**
     * Save print queue job.
     * 
     * @param printQueueJob
     *            the print queue job
     */
    void savePrintQueueJob(PrintQueueJob printQueueJob);

    /**
     * Find printed print queue jobs.
     * 
     * @return the list< print queue job>
     */
    List<PrintQueueJob> findPrintedPrintQueueJobs();

    /**
     * Find all assortments.
     * 
     * @return the list
     */
    List<PrintQueueJob> findAllAssortments();

    /**
     * Find print queue job.
     * 
     * @param id
     *            the id
     * @return the print queue job
     */
    PrintQueueJob findPrintQueueJob(Long id);
}
