/*
 * Reads and writes transaction lines through ORMLite and builds shift reports from them. The
 * simple lookups use query builders and pass their rows through linkTransactionLines, which wires
 * parent, child and reference links among the returned objects. The report methods run raw SQL
 * that joins lines to headers, and sometimes footers, and turn the aggregated rows into ReportItem
 * values whose money amounts are rescaled with BigMoney.ofScale. Each report that uses queryRaw
 * calls dao.closeLastIterator in a finally block. SQL and mapping failures are rethrown as
 * DataAccessException. buildSalesLinesWhere composes nested subqueries over the footer and header
 * DAOs for the sales report.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.ReportItem;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionLineDaoImpl extends DaoBase<TransactionLine, Long> implements TransactionLineDao {

    private static Logger logger = LoggerFactory.getLogger(TransactionLineDaoImpl.class);
    public TransactionLineDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveTransactionLine(TransactionLine txLine) {
        super.create(txLine);
    }

    @Override
    public List findTransactionLinesByTxId(long txId) {
        QueryBuilder<TransactionLine, Long> qb = createQueryBuilder();

        try {
            qb.where().eq("tx_id", txId);
            qb.orderBy("id", true);
            List<TransactionLine> transactionLines = qb.query();

            // Only lines in this result are linked, so a parent or referenced line from another
            // transaction keeps the object it was loaded with and gains no children entry.
            return linkTransactionLines(transactionLines);
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public List findTransactionLines(long txLineId) {
        QueryBuilder<TransactionLine, Long> qb = createQueryBuilder();

        try {
            // Selects the lines that point at txLineId through referencedTxLine_id, such as void
            // lines that reference it. The referenced line itself is not in the result, so those
            // links stay as loaded.
            qb.where().eq("referencedTxLine_id", txLineId);
            qb.orderBy("id", true);
            List<TransactionLine> transactionLines = qb.query();

            return linkTransactionLines(transactionLines);
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Works in two passes because a line can point to one that comes later in the list. The first
     * pass indexes every line by id and gives it fresh, empty children and referencedBy lists, so
     * calling this again on the same objects does not duplicate entries. The second pass swaps
     * each parentTxLine and referencedTxLine for the list instance with the same id and adds the
     * line to that instance's children or referencedBy. References whose id is not in the list are
     * left untouched, and the same list object is returned.
     */
    public static List linkTransactionLines(List transactionLines) {
        // linking lines to their parent line, referenced line and children lines
        Map<Long, TransactionLine> lookupMap = new HashMap<Long, TransactionLine>();
        for (TransactionLine tl : (List<TransactionLine>)transactionLines) {
            lookupMap.put(tl.id, tl);
            tl.children = new ArrayList<TransactionLine>();
            tl.referencedBy = new ArrayList<TransactionLine>();
        }
        for (TransactionLine tl : (List<TransactionLine>)transactionLines) {
            if (tl.parentTxLine != null) {
                TransactionLine parent = lookupMap.get(tl.parentTxLine.id);
                if (parent != null) {
                    tl.parentTxLine = parent;
                    parent.children.add(tl);
                }
            }
            if (tl.referencedTxLine != null) {
                TransactionLine parent = lookupMap.get(tl.referencedTxLine.id);
                if (parent != null) {
                    tl.referencedTxLine = parent;
                    parent.referencedBy.add(tl);
                }
            }
        }
        return transactionLines;
    }

    // sum of the lines voided with VoidType.TOTAL and the number of transactions they belong to
    @Override
    public ReportItem getTotalVoidReport(long shiftId, int precision, RoundingMode roundingMode) {
        // Builds the report from two queries on the same shift: first the money total of priced
        // TOTAL-voided lines, then the number of distinct transactions that hold any TOTAL-voided
        // line.
        ReportItem reportItem = new ReportItem();
        VoidType voidType = VoidType.TOTAL;
        // Groups by currency, so each currency yields one row. If no priced line matches, there
        // are no rows and the method returns null before counting; lines in two currencies give
        // two rows and raise DataAccessException. Example: lines of 2 × 1.50 and 1 × 3.00 in one
        // currency sum to 6.00.
        String queryPriceSumsPerCurrency = "select priceGrossCurrency, sum(priceGrossAmount*quantity) from transaction_line join transaction_header on transaction_line.tx_id=transaction_header.id where voidType = '"+ voidType.name()+"' and shiftId = "+shiftId+" and priceGrossAmount is not null group by priceGrossCurrency;";

        try {
            // The DataType array maps the selected columns in order to String and BigDecimal, so
            // the casts below depend on the column order of the query.
            List priceSumsResults = dao.queryRaw(queryPriceSumsPerCurrency, new DataType[]{DataType.STRING, DataType.BIG_DECIMAL}).getResults();
            if (priceSumsResults.size() == 0) {
                return null;
            }
            if (priceSumsResults.size() != 1) {
                throw new DataAccessException("Unexpected number of results " + priceSumsResults.size()+ " instead of 1");
            }
            Object priceSumsValues[] = (Object[]) priceSumsResults.get(0);

            String currencyCode = (String)priceSumsValues[0];
            BigDecimal sumPrices = (BigDecimal)priceSumsValues[1];
            // If the currency or the sum is null, the total stays unset. Otherwise ofScale
            // rescales the sum to precision decimal places with roundingMode; for example, 6.005
            // at precision 2 with HALF_UP gives 6.01.
            if ((currencyCode != null) && (sumPrices != null)) {
                // make sure they are scaled to the specified precision and roundingMode
                reportItem.itemTotalPriceGrossAmount = BigMoney.ofScale(CurrencyUnit.getInstance(currencyCode), sumPrices, precision, roundingMode);
            }
        } catch (Exception e) {
            // Catching Exception also wraps cast failures and unknown currency codes from
            // CurrencyUnit.getInstance. A DataAccessException thrown inside the try is wrapped
            // again in a new one.
            throw new DataAccessException(e);
        } finally {
            // This finally block runs on every exit, including the early null return, so it is
            // reached before the second raw query starts.
            if (dao != null)
                dao.closeLastIterator();
        }

        // count of voided transactions
        String queryCountTransactions = "select count( distinct(transaction_line.tx_id) ) from transaction_line join transaction_header on transaction_line.tx_id=transaction_header.id where voidType = '"+voidType.name()+"' and shiftId = "+shiftId+";";
        try {
            // Without GROUP BY this aggregate returns one row. The count covers all TOTAL-voided
            // lines, including unpriced ones the sum query skipped, so it can include transactions
            // that added nothing to the total.
            List countResults = dao.queryRaw(queryCountTransactions, new DataType[]{DataType.LONG_OBJ}).getResults();
            if (countResults.size() != 1) {
                throw new DataAccessException("Unexpected number of results " + countResults.size() + " instead of 1");
            }

            Object countValues[] = (Object[]) countResults.get(0);
            reportItem.itemQuantity = (Long)countValues[0];
        } catch (Exception e) {
            throw new DataAccessException(e);
        } finally {
            if (dao != null)
                dao.closeLastIterator();
        }

        return reportItem;
    }

    /**
     * Single-query counterpart of getTotalVoidReport for any void type. Here itemQuantity counts
     * priced voided lines rather than transactions. The method returns null when the shift has no
     * priced lines of that type and throws when they span more than one currency.
     */
    @Override
    public ReportItem getReportByVoidType(VoidType voidType, long shiftId, int precision, RoundingMode roundingMode) {
        // count of line items
        String queryCountLineItems = "select count(quantity), priceGrossCurrency, sum(priceGrossAmount*quantity) from transaction_line join transaction_header on transaction_line.tx_id=transaction_header.id where voidType = '"+voidType.name()+"' and shiftId = "+shiftId+" and priceGrossAmount is not null group by priceGrossCurrency;";

        ReportItem reportItem = new ReportItem();
        try {
            // count(quantity) counts lines whose quantity is not null, not units; for example,
            // lines with quantities 3 and 2 give 2.
            List countResults = dao.queryRaw(queryCountLineItems, new DataType[]{DataType.LONG_OBJ, DataType.STRING, DataType.BIG_DECIMAL}).getResults();
            if (countResults.size() == 0) {
                return null;
            }
            if (countResults.size() != 1) {
                throw new DataAccessException("Unexpected number of results " + countResults.size() + " instead of 1");
            }

            Object countValues[] = (Object[]) countResults.get(0);
            reportItem.itemQuantity = (Long)countValues[0];
            String currencyCode = (String)countValues[1];
            BigDecimal sumPrices = (BigDecimal)countValues[2];
            if ((currencyCode != null) && (sumPrices != null)) {
                // make sure they are scaled to the specified precision and roundingMode
                reportItem.itemTotalPriceGrossAmount = BigMoney.ofScale(CurrencyUnit.getInstance(currencyCode), sumPrices, precision, roundingMode);
            }
        } catch (Exception e) {
            throw new DataAccessException(e);
        } finally {
            if (dao != null)
                dao.closeLastIterator();
        }

        return reportItem;
    }

    @Override
    public List findTransactionLinesForSalesReport(long shiftId, TransactionHeaderDao txHDao, TransactionFooterDao txFDao) {
        //make query
        try {
            // The built where is run as is, so lines come back ordered by createTime, newest
            // first. Unlike the other finders, they are not passed through linkTransactionLines.
            Where<TransactionLine,Long> where = buildSalesLinesWhere(shiftId, txHDao, txFDao);
            List<TransactionLine> transactionLines= where.query();

            return transactionLines;

        }catch(SQLException e){
            throw new DataAccessException(e);
        }
    }

    /**
     * Finds the returned items (negative quantity) per Item ( pluNumber, pluName ) during the given shift
     * @param shiftId     The Id of the current shift
     * @param scale     number of decimal places
     * @param returnTotal       computes the total amount for all items
     * @return          List of ReportItem objects containing pluNumber, itemName, itemQuantity, itemUnitPriceGrossAmount, itemTotalPriceGrossAmount
     */
    @Override
    public List findTransactionLinesByCourse(long shiftId, int scale, boolean returnTotal, RoundingMode roundingMode) {

        // With returnTotal, the first two columns are empty literals and the GROUP BY is left off,
        // so the whole shift collapses into one aggregate row; otherwise there is one row per
        // pluNumber and pluName.
        String totalOnly = "";
        if(returnTotal) {
            totalOnly= "select '', ''";
        }else{
            totalOnly= "select pluNumber, pluName";
        }

        // Only negative quantities are summed, so quantities and totals come out negative. A line
        // is left out if it is void itself, if a void line references it, if its transaction's
        // footer is void, or if a POST_BILLING void footer references its transaction. The inner
        // join on footer id equal to header id also drops transactions that have no footer row.
        String linesFromReceipt = "" +
                totalOnly + ", " +
                "sum(quantity), priceGrossCurrency, priceGrossAmount, sum(priceGrossAmount*quantity) " +
                "from transaction_line " +
                "join transaction_header on transaction_line.tx_id=transaction_header.id " +
                "join transaction_footer on transaction_footer.id=transaction_header.id " +
                "where quantity<0 " +
                "and shiftId = " + shiftId+ " " +
                "and transaction_line.voidtype is null " +
                "and transaction_line.id not in (" +
                "select vl.referencedTxLine_id from transaction_line vl " +
                "where vl.voidtype is not null and vl.referencedTxLine_id is not null) " +
                "and transaction_footer.voidtype is null " +
                "and transaction_header.id not in (" +
                "select v.referencedTx_id from transaction_footer v " +
                "where v.voidtype='"+ VoidType.POST_BILLING.name()+ "' and v.referencedTx_id is not null) " +
                "";

        String groupClause = "group by pluNumber, pluName ";
        String query = linesFromReceipt + (!returnTotal? groupClause: "") ; // returnTotal is true if returned TOTAL only is requested

        List<ReportItem> returnedItems = new ArrayList<ReportItem>();
        GenericRawResults<Object[]> rawResults = null;

        try {
            // The timing logged below covers only the queryRaw call, not the iteration over rows.
            long beforeMillis = System.currentTimeMillis();

            rawResults = dao.queryRaw(
                    query,
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.LONG_OBJ, DataType.STRING, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL});

            logger.info("createReturnedItemsForSalesReport query="+(System.currentTimeMillis()-beforeMillis)+"ms");

            for (Object[] resultArray : rawResults) {
                ReportItem returnedItem = new ReportItem();
                String pluNumber = (String) resultArray[0];
                returnedItem.pluNumber = pluNumber;
                String itemName = (String) resultArray[1];
                returnedItem.itemName = itemName;
                // Rows with a null or zero summed quantity are dropped. This includes the single
                // all-null row that returnTotal yields when nothing was returned in the shift,
                // which gives an empty list.
                long itemQuantity = resultArray[2] != null ? (Long) resultArray[2] : 0L;
                returnedItem.itemQuantity = itemQuantity;

                if (itemQuantity != 0) {
                    String currencyCode = (String) resultArray[3];
                    BigDecimal itemUnitCost = (BigDecimal) resultArray[4];
                    BigDecimal itemTotalCost = (BigDecimal) resultArray[5];
                    // The unit and total amounts are set independently, so a row with a null unit
                    // price still gets its total.
                    if (currencyCode != null && itemUnitCost != null)
                        returnedItem.itemUnitPriceGrossAmount = BigMoney.ofScale(CurrencyUnit.getInstance(currencyCode), itemUnitCost, scale, roundingMode);
                    if (currencyCode != null && itemTotalCost != null)
                        returnedItem.itemTotalPriceGrossAmount = BigMoney.ofScale(CurrencyUnit.getInstance(currencyCode), itemTotalCost, scale, roundingMode);
                    returnedItems.add(returnedItem);
                }
            }
        }catch(Exception ex) {
            throw new DataAccessException(ex);
        } finally {
            // rawResults is closed before closeLastIterator. A failure while closing it throws
            // from the finally block, replacing any exception from the try and skipping
            // closeLastIterator.
            try {
                if (rawResults != null) rawResults.close();
            } catch (SQLException e) {
                throw new DataAccessException("failed closing rawResults",e);
            }
            if (dao != null) dao.closeLastIterator();
        }
        return returnedItems;
    }

    @Override
    public int countTransactionLines(long txId) {
        // Returns the next free line number rather than a count: MAX(lineNo) + 1. Lines numbered 0
        // to 4 give 5, and a transaction with no lines, where MAX is null, gives 0. With gaps such
        // as 0, 1, 7, the result is 8, not 3.
        QueryBuilder<TransactionLine, Long> qb = createQueryBuilder();
        try {
            qb.selectRaw("MAX(lineNo)").where().eq("tx_id", txId);

            // prepareStatementString renders the builder's SQL for queryRaw, which returns each
            // column as a string that is parsed back to an int.
            GenericRawResults<String[]> results = dao.queryRaw(qb.prepareStatementString());

            if (results != null) {
                List<String[]> resultsList = results.getResults();
                if (resultsList.size() > 0 && resultsList.get(0)[0] != null) {
                    return Integer.parseInt(resultsList.get(0)[0]) + 1;
                }
            }
            return 0;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public List getItemReport(long shiftId, String filterByCashierNo, int scale, RoundingMode roundingMode, boolean hideItemReport) {
        // Starts with the discount section: one row per discountName, whose quantity column counts
        // distinct transactions with that discount rather than units. It skips void transactions
        // and those referenced by a POST_BILLING void footer, and when hideItemReport is true it
        // is the whole query. When filterByCashierNo is set, every section is limited to footers
        // with that paymentcashierempno, with single quotes doubled inside the literal.
        String linesFromReceipt = "" +
                "select '', discountName, count(distinct transaction_line.tx_id)" +
                ", priceGrossCurrency, priceGrossAmount, sum(priceGrossAmount*quantity) " +
                "from transaction_line " +
                "join transaction_header on transaction_line.tx_id=transaction_header.id " +
                "join transaction_footer on transaction_footer.id=transaction_header.id " +
                "where discountName is not null " +
                "and shiftId = " + shiftId + " " +
                "and transaction_footer.voidtype is null " +
                "and transaction_header.id not in (" +
                "select v.referencedTx_id from transaction_footer v " +
                "where v.voidtype='"+ VoidType.POST_BILLING.name()+ "' and v.referencedTx_id is not null) " +
                (filterByCashierNo !=null?"and transaction_footer.paymentcashierempno = '"+filterByCashierNo.replace("'", "''")+"' ":"") +
                "" +
                "group by discountName;";

        List<ReportItem> returnedItems = new ArrayList<ReportItem>();
        GenericRawResults<Object[]> rawResults = null;

        // Otherwise three sections are placed in front with UNION ALL, each shaped to the same six
        // columns: article lines grouped by pluNumber and pluName, priced text lines without a
        // pluNumber grouped by productName, and online account charge transactions summed from
        // their header amounts. The discount query stays last, so its trailing semicolon ends the
        // statement.
        if (!hideItemReport) {
            // itemized items for the details part
            linesFromReceipt = "" +
                    "select pluNumber, pluName, sum(quantity), priceGrossCurrency, priceGrossAmount, sum(priceGrossAmount*quantity) " +
                    "from transaction_line " +
                    "join transaction_header on transaction_line.tx_id=transaction_header.id " +
                    "join transaction_footer on transaction_footer.id=transaction_header.id " +
                    "where pluNumber is not null " +
                    "and discountName is null " +
                    "and shiftId = " + shiftId + " " +
                    (filterByCashierNo !=null?"and transaction_footer.paymentcashierempno = '"+filterByCashierNo.replace("'", "''")+"' ":"") +
                    "group by pluNumber, pluName "

                    + "union all "
                    // itemized text lines
                    + "select '', productName, sum(quantity), priceGrossCurrency, priceGrossAmount, sum(priceGrossAmount*quantity) " +
                    "from transaction_line " +
                    "join transaction_header on transaction_line.tx_id=transaction_header.id " +
                    "join transaction_footer on transaction_footer.id=transaction_header.id " +
                    "where pluNumber is null " +
                    "and discountName is null " +
                    "and priceGrossAmount is not null " +
                    "and shiftId = " + shiftId + " " +
                    (filterByCashierNo !=null?"and transaction_footer.paymentcashierempno = '"+filterByCashierNo.replace("'", "''")+"' ":"") +
                    "group by productName "

                    // online account charges
                    + "union all "
                    + "select '', '"+TransactionType.ONLINEACCOUNTCHARGE.name()+"', count(distinct transaction_header.id), amountGrossCurrency, null, sum(amountGrossAmount) "
                    + "from transaction_header "
                    + "join transaction_footer on transaction_footer.id=transaction_header.id "
                    + "where type='"+TransactionType.ONLINEACCOUNTCHARGE.name()+"' "
                    + "and shiftId = "+shiftId+" "
                    + (filterByCashierNo !=null?"and transaction_footer.paymentcashierempno = '"+filterByCashierNo.replace("'", "''")+"' ":"")
                    + "union all "

                    + linesFromReceipt;
        }
        try {
            rawResults = dao.queryRaw(
                    linesFromReceipt,
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.LONG_OBJ, DataType.STRING, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL});

            for (Object[] resultArray : rawResults) {
                ReportItem returnedItem = new ReportItem();
                String pluNumber = (String) resultArray[0];
                returnedItem.pluNumber = pluNumber;
                String itemName = (String) resultArray[1];
                returnedItem.itemName = itemName;
                // The quantity column is unboxed to a primitive long, so every section has to
                // produce a non-null value there; count() always does.
                long itemQuantity = (long) resultArray[2];
                returnedItem.itemQuantity = itemQuantity;

                // Rows that net to zero are dropped; for example, a sale of 2 and a return of -2
                // of the same item give a sum of 0. Online account charge rows select a null unit
                // price, so only their total is set.
                if (itemQuantity != 0) {
                    String currencyCode = (String) resultArray[3];
                    BigDecimal itemUnitCost = (BigDecimal) resultArray[4];
                    BigDecimal itemTotalCost = (BigDecimal) resultArray[5];
                    if (currencyCode != null && itemUnitCost != null)
                        returnedItem.itemUnitPriceGrossAmount = BigMoney.ofScale(CurrencyUnit.getInstance(currencyCode), itemUnitCost, scale, roundingMode);
                    if (currencyCode != null && itemTotalCost != null)
                        returnedItem.itemTotalPriceGrossAmount = BigMoney.ofScale(CurrencyUnit.getInstance(currencyCode), itemTotalCost, scale, roundingMode);
                    returnedItems.add(returnedItem);
                }
            }
        }catch(Exception ex) {
            throw new DataAccessException(ex);
        } finally {
            try {
                // As in findTransactionLinesByCourse, a failure while closing replaces any earlier
                // exception and skips closeLastIterator.
                if (rawResults != null) rawResults.close();
            } catch (SQLException e) {
                throw new DataAccessException("failed closing rawResults",e);
            }
            if (dao != null) dao.closeLastIterator();
        }
        return returnedItems;
    }


    //Builds a query with where clauses to get the desired transaction lines
    public Where<TransactionLine,Long> buildSalesLinesWhere(long shiftId, TransactionHeaderDao headerDao, TransactionFooterDao footerDao) {
        // Composes the sales filter from five subqueries that ORMLite places into IN and NOT IN
        // clauses, so nothing runs until the caller queries the returned Where. The header and
        // footer DAOs are cast to their ORMLite classes to reach createQueryBuilder, so other
        // implementations fail with ClassCastException.
        try {
            //ids of footers whose voidType is null
            QueryBuilder<TransactionFooter,Long> qbf = ((TransactionFooterDaoImpl)footerDao).createQueryBuilder();
            // Footer ids are matched against header ids below, following the
            // footer-id-equals-header-id join used by the raw reports in this class. A header
            // without a non-void footer is therefore excluded.
            qbf.where().isNull("voidType");
            qbf.selectColumns("id");

            //exclude headers with void
            QueryBuilder<TransactionFooter,Long> qvf = ((TransactionFooterDaoImpl)footerDao).createQueryBuilder();
            // These are the transactions a void footer points to; they are excluded even when
            // their own footer is not void.
            qvf.where().isNotNull("voidType").and().isNotNull("referencedTx_id");
            qvf.selectColumns("referencedTx_id");

            //filter by shiftId and voided transactions
            QueryBuilder<TransactionHeader,Long> qb_header = ((TransactionHeaderDaoImpl)headerDao).createQueryBuilder();
            qb_header.orderBy("startTime",false);
            // A header qualifies only if it is in the shift, has a non-void footer, is not
            // referenced by any void footer, and has type SALE or TRAINING.
            qb_header.where().eq("shiftId", shiftId).and().in("id", qbf).and().notIn("id", qvf).and().in("type", TransactionType.SALE, TransactionType.TRAINING );
            qb_header.selectColumns("id");

            //getting transaction_lines that aren't void
            QueryBuilder<TransactionLine,Long> qbtl = createQueryBuilder();
            // Line-level counterpart of the footer filters. A sale line cancelled by a later void
            // line is removed, and the void line is removed too, because its own voidType is set.
            qbtl.where().isNull("voidType");
            qbtl.selectColumns("id");
            QueryBuilder<TransactionLine,Long> qvtl = createQueryBuilder();
            qvtl.where().isNotNull("voidType").and().isNotNull("referencedTxLine_id");
            qvtl.selectColumns("referencedTxLine_id");
            //merge results from selected transactions (based on the shiftId,voided, mostly)
            QueryBuilder<TransactionLine,Long> qb = createQueryBuilder();
            //sort by descending order
            qb.orderBy("createTime",false);
            // Lines must also carry a cashFlowName, so the result is the non-void cash-flow lines
            // of qualifying transactions in the shift, newest createTime first. The Where is
            // returned unqueried, so a caller can add more conditions with and() before running
            // it.
            Where<TransactionLine,Long> where = qb.where().in("id", qbtl).and().notIn("id", qvtl);
            where.and().isNotNull("cashFlowName");
            where.and().in("tx_id", qb_header);
            return where;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
