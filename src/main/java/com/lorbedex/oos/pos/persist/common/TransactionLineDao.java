package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.ReportItem;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.VoidType;

import java.math.RoundingMode;
import java.util.List;

/**
 * Dao for transaction line.
 */
public interface TransactionLineDao {

    /**
     * Gets the line report.
     * 
     * @param transactionId
     *            the transaction id
     * @param lineNumber
     *            the line number
     * @param roundingMode
     *            the rounding mode
     * @return the line report
     */
    ReportItem getTotalVoidReport(long transactionId, int lineNumber, RoundingMode roundingMode);

    /**
     * Find transaction lines.
     * 
     * @param txId
     *            the tx id
     * @return the list< transaction line>
     */
    public List<TransactionLine> findTransactionLines(long txId);

    /**
     * Gets the void line report.
     * 
     * @param voidType
     *            the void type
     * @param transactionId
     *            the transaction id
     * @param lineNumber
     *            the line number
     * @param roundingMode
     *            the rounding mode
     * @return the void line report
     */
    public ReportItem getReportByVoidType(VoidType voidType, long transactionId,
            int lineNumber,
            RoundingMode roundingMode);

    /**
     * Find transaction lines for report.
     * 
     * @param id
     *            the id
     * @param headerDao
     *            the header dao
     * @param footerDao
     *            the footer dao
     * @return the list< transaction line>
     */
    public List<TransactionLine> findTransactionLinesForSalesReport(long id,
            TransactionHeaderDao headerDao, TransactionFooterDao footerDao);

    /**
     * Save transaction line.
     * 
     * @param tl
     *            the tl
     */
    public void saveTransactionLine(TransactionLine tl);

    /**
     * Find transaction lines by course.
     * 
     * @param txId
     *            the tx id
     * @param courseId
     *            the course id
     * @param getNotPrinted
     *            the get not printed
     * @param roundingMode
     *            the rounding mode
     * @return the list of returned items (report items)
     */
    public List<ReportItem> findTransactionLinesByCourse(long txId,
            int courseId, boolean getNotPrinted, RoundingMode roundingMode);

    /**
     * Find transaction line by id.
     * 
     * @param id
     *            the id
     * @return the transaction line
     */
    public TransactionLine findById(Long id);

    /**
     * Find transaction lines by tx id.
     * 
     * @param txId
     *            the tx id
     * @return the list< transaction line>
     */
    public List<TransactionLine> findTransactionLinesByTxId(long txId);

    /**
     * Gets the item report.
     * 
     * @param transactionId
     *            the transaction id
     * @param type
     *            the type
     * @param lineNumber
     *            the line number
     * @param roundingMode
     *            the rounding mode
     * @param zeroPositions
     *            the zero positions
     * @return the item report
     */
    public List<ReportItem> getItemReport(long transactionId, String type, int lineNumber,
            RoundingMode roundingMode, boolean zeroPositions);

    /**
     * Count transaction lines.
     * 
     * @param shiftTxId
     *            the shift tx id
     * @return the int
     */
    public int countTransactionLines(long shiftTxId);
}
