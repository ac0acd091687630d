package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.TransactionFooter;

import java.util.List;

import org.joda.money.BigMoney;

/**
 * The Interface TransactionFooterDao.
 */
public interface TransactionFooterDao {

    /**
     * Save transaction footer.
     * 
     * @param footer
     *            the footer
     */
    public void saveTransactionFooter(TransactionFooter footer);

    /**
     * Find transaction footer by id.
     * 
     * @param id
     *            the id
     * @return the transaction footer
     */
    public TransactionFooter findById(Long id);

    /**
     * Gets the footer amount.
     * 
     * @param txId
     *            the tx id
     * @param code
     *            the code
     * @return the footer amount
     */
    public BigMoney getFooterAmount(long txId, String code);

    /**
     * Find transaction footers by tx id.
     * 
     * @param txId
     *            the tx id
     * @return the list< transaction footer>
     */
    public List<TransactionFooter> findTransactionFootersByTxId(long txId);
}
