package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.EBill;

import java.util.List;

/**
 * The Interface EBillDao.
 */
public interface EBillDao {

    /**
     * Find e bill by tx id.
     * 
     * @param txId
     *            the tx id
     * @return the e bill
     */
    public EBill findEBillByTxId(Long txId);

    /**
     * Find unsent e bills.
     * 
     * @return the list< e bill>
     */
    public List<EBill> findUnsentEBills();

    /**
     * Save e bill.
     * 
     * @param bill
     *            the bill
     */
    public void saveEBill(EBill bill);
}
