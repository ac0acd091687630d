package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionType;

import java.util.List;
import java.util.Map;

/**
 * The Interface TransactionHeaderDao.
 */
public interface TransactionHeaderDao {

    /**
     * Find transaction headers in.
     * 
     * @param transactionIds
     *            the transaction ids
     * @return the open bill overviews of the transactions
     */
    public List<OpenBillOverview> findTransactionHeadersIn(List<Long> transactionIds);

    /**
     * Gets the transaction header map.
     * 
     * @return the open bill overviews by transaction id
     */
    public Map<Long, OpenBillOverview> getTransactionHeaderMap();

    /**
     * Save transaction header.
     * 
     * @param header
     *            the header
     */
    public void saveTransactionHeader(TransactionHeader header);

    /**
     * Find transaction headers from.
     * 
     * @param maxId
     *            the max id
     * @return the distinct cashier numbers of the shift's sales
     */
    public List<String> findTransactionHeadersFrom(long maxId);

    /**
     * Find transaction headers by type.
     * 
     * @param offset
     *            the offset
     * @param type
     *            the type
     * @return the footers of the shift's transactions of that type
     */
    public List<TransactionFooter> findTransactionHeadersByType(long offset,
            TransactionType type);

    /**
     * Find transaction headers by number.
     * 
     * @param number
     *            the number
     * @param shiftId
     *            the shift id
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findTransactionHeadersByNumber(String number, long shiftId);

    /**
     * Find transaction headers by code.
     * 
     * @param code
     *            the code
     * @param shiftId
     *            the shift id
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findTransactionHeadersByCode(String code, long shiftId);

    /**
     * Find transaction header by id.
     * 
     * @param id
     *            the id
     * @return the transaction header
     */
    public TransactionHeader findById(Long id);

    /**
     * Find transaction headers by shift.
     * 
     * @param shiftId
     *            the shift id
     * @return the footers of the shift's sales
     */
    public List<TransactionFooter> findTransactionHeadersByShift(long shiftId);

    /**
     * Find unsigned transaction headers.
     * 
     * @param shiftId
     *            the shift id
     * @param transactionType
     *            the transaction type
     * @param transactionCode
     *            the transaction code
     * @param tseSignatureDao
     *            the tse signature dao
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findUnsignedTransactionHeaders(long shiftId,
            TransactionType transactionType, String transactionCode, TseSignatureDao tseSignatureDao);

    /**
     * Find last transaction header.
     * 
     * @param transactionType
     *            the transaction type
     * @return the transaction header
     */
    public TransactionHeader findLastTransactionHeader(TransactionType transactionType);

    /**
     * Find transaction headers for export.
     * 
     * @param shiftId
     *            the shift id
     * @param transactionType
     *            the transaction type
     * @param transactionCode
     *            the transaction code
     * @param tseSignatureDao
     *            the tse signature dao
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findTransactionHeadersForExport(long shiftId,
            TransactionType transactionType, String transactionCode, TseSignatureDao tseSignatureDao);

    /**
     * Find all transaction headers.
     * 
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findAllTransactionHeaders();

    /**
     * Find transaction headers by code prefix.
     * 
     * @param transactionCode
     *            the transaction code
     * @param shiftId
     *            the shift id
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findTransactionHeadersByCodePrefix(String transactionCode, long shiftId);

    /**
     * Gets the transaction count.
     * 
     * @param shiftId
     *            the shift id
     * @return the transaction count
     */
    public long getTransactionCount(long shiftId);

    /**
     * Find transaction headers by filter.
     * 
     * @param shiftId
     *            the shift id
     * @param filter
     *            the filter
     * @return the list< transaction header>
     */
    public List<TransactionHeader> findTransactionHeadersByFilter(long shiftId, String filter);

    /**
     * Count all transaction headers.
     * 
     * @return the long
     */
    public long countAllTransactionHeaders();
}
