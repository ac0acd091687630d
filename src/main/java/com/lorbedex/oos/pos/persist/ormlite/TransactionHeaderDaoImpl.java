/*
 * Queries transaction headers of a point-of-sale shift, mostly by nesting ORMLite subqueries over
 * the footer, line and TSE signature tables. A header and its footer share the same id, so
 * footer-id subqueries decide whether a transaction is finished or voided. baseShiftQuery builds
 * the shared shift filter, and the number, code, count and cashier queries refine it, with
 * applyLineSearch and applyPaymentInfoSearch adding free-text conditions to an existing Where.
 * findTransactionHeadersIn uses raw SQL for per-transaction totals; query methods rethrow
 * SQLException as DataAccessException.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.entity.DateTimePersister;
import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.lorbedex.oos.pos.persist.util.SearchTermHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.math.BigDecimal;
import java.math.MathContext;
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

public class TransactionHeaderDaoImpl extends DaoBase<TransactionHeader, Long> implements TransactionHeaderDao {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The footer and line DAOs serve only as sources of query builders for subqueries, and they
     * must be the ORMLite implementations because the helpers below cast them.
     */
    private final TransactionFooterDao footerDao;
    private final TransactionLineDao lineDao;

    public TransactionHeaderDaoImpl(DataAccessExceptionDao dao, TransactionFooterDao footerDao, TransactionLineDao lineDao) {
        super(dao);
        this.footerDao = footerDao;
        this.lineDao = lineDao;
    }

    /**
     * Restricts where to headers whose footer paymentInfo starts with the normalized term, e.g.
     * "AB" gives paymentInfo LIKE 'AB%'; a null normalized term returns where unchanged.
     */
    private Where applyPaymentInfoSearch(String term, Where where) throws SQLException {
        term = SearchTermHelper.normalize(term);
        if (term != null) {
            QueryBuilder qb = this.footerQueryBuilder();
            qb.where().like("paymentInfo", term + "%");

            // Footer ids equal header ids, so selecting the footer id yields header ids for the IN
            // clause.
            qb.selectColumns("id");

            where.and().in("id", qb);
        }
        return where;
    }

    /**
     * Restricts where to headers matching the term in their lines and, for numeric terms, in their
     * footer amount or slot; a null normalized term leaves where as it is.
     */
    private Where applyLineSearch(String term, Where where) throws SQLException {
        term = SearchTermHelper.normalize(term);
        if (term != null) {
            QueryBuilder qb = this.lineQueryBuilder();
            // pluNumber must start with the term, while pluName and productName may contain it
            // anywhere.
            Where w = qb.where()
                    .like("pluNumber", term + "%").or()
                    .like("pluName", "%" + term + "%").or()
                    .like("productName", "%" + term + "%");
            // A whole number also matches the transaction id itself, so "1234" finds the lines of
            // transaction 1234.
            Long longValue = StringHelper.parseLongSafe(term);
            if (longValue != null) {
                w.or().eq("tx_id", longValue);
            }

            qb.selectColumns("tx_id");

            // a two-decimal number also matches the footer amount, an integer the footer slot range
            Integer intValue = StringHelper.parseIntSafe(term);
            // Commas become dots before parsing, so "12,50" reads as 12.50 with scale 2; because
            // this test comes first, a two-decimal term never reaches the slot branch.
            BigDecimal term_num = StringHelper.parseDecimal(term.replace(',', '.'), null);
            if (term_num != null && term_num.scale() == 2) {
                // The combined and pops the conditions already on where together with the new OR
                // of line and footer matches, so the shift filters still apply while the term may
                // match either table.
                QueryBuilder footer_qb = this.footerQueryBuilder();
                footer_qb.where().eq("amountGrossAmount", term_num);

                footer_qb.selectColumns("id");

                where.and(where, where.or(where.in("id", qb), where.in("id", footer_qb)));
            } else if (intValue != null) {
                QueryBuilder footer_qb = this.footerQueryBuilder();
                Where footer_qb_where = footer_qb.where();
                // Each integer covers ten slots: the term "4" matches slotId 40 through 49.
                footer_qb_where.and(
                        footer_qb_where.ge("slotId", intValue * 10),
                        footer_qb_where.le("slotId", intValue * 10 + 9));

                footer_qb.selectColumns("id");

                where.and(where, where.or(where.in("id", qb), where.in("id", footer_qb)));
            } else {
                where.and().in("id", qb);
            }
        }
        return where;
    }

    /**
     * Returns the Where of a builder already ordered by startTime, newest first, so callers run
     * query() or countOf() on it directly. A null cashierEmpNo means every cashier, and
     * paymentParamScan switches the type filter from SALE and TRAINING to LOYALTY only.
     */
    private Where baseShiftQuery(long id, boolean paymentParamScan, String cashierEmpNo) {
        try {
            // transactions with a non-void footer that no void footer refers to
            QueryBuilder openParkedSuperPaidInner = this.footerQueryBuilder();
            openParkedSuperPaidInner.where().isNull("voidType");
            openParkedSuperPaidInner.selectColumns("id");

            // Void footers that point at another transaction mark that transaction as voided, so
            // their referencedTx_id values are excluded below.
            QueryBuilder openParkedVoidsInner = this.footerQueryBuilder();
            openParkedVoidsInner.where().isNotNull("voidType").and().isNotNull("referencedTx_id");
            openParkedVoidsInner.selectColumns("referencedTx_id");

            QueryBuilder qb = this.createQueryBuilder();
            qb.orderBy("startTime", false);
            Where where = qb.where()
                    .eq("shiftId", id)
                    .and().in("id", openParkedSuperPaidInner)
                    .and().notIn("id", openParkedVoidsInner);
            if (cashierEmpNo != null) {
                where.and().eq("cashierEmpNo", cashierEmpNo);
            }
            if (paymentParamScan) {
                where.and().in("type", TransactionType.LOYALTY);
            } else {
                where.and().in("type", TransactionType.SALE, TransactionType.TRAINING);
            }
            return where;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Casts to TransactionFooterDaoImpl to reach its query builder; any other TransactionFooterDao
     * implementation fails here with ClassCastException.
     */
    private QueryBuilder footerQueryBuilder() {
        return ((TransactionFooterDaoImpl)this.footerDao).createQueryBuilder();
    }

    private QueryBuilder lineQueryBuilder() {
        return ((TransactionLineDaoImpl)this.lineDao).createQueryBuilder();
    }

    /**
     * Builds one OpenBillOverview per header id. The ids are joined as "1,2,3" and written into
     * the IN list; lines are inner-joined, so a header without lines yields no row; the
     * kitchen-printed table is left-joined, so unprinted bills still appear.
     */
    @Override
    public List findTransactionHeadersIn(List ids) {
        String idList = StringHelper.joinCollectionWith(ids, ",");
        try {
            // Example: lines of 2 × 3.50 and 1 × 4.00 give a total of 11.00 and a quantity of 3.
            // lastModified is the newest line createTime, or the header startTime when that is
            // null, and rows are grouped by id and cashier.
            GenericRawResults<OpenBillOverview> result = this.dao.queryRaw(
                    "select h.id, h.cashierEmpNo, " +
                          "round(sum(l.priceGrossAmount * l.quantity),2), min(l.priceGrossCurrency), min(l.priceGrossScale), " +
                          "p.printTime, " +
                          "coalesce(max(l.createTime),h.startTime), " +
                          "sum(l.quantity) from transaction_header h join transaction_line l on (l.tx_id=h.id) left join transaction_kitchenprinted p on (p.txId=h.id)" +
                              " where h.id in (" + idList + ") group by 1,2;",
                    new RawRowMapper<OpenBillOverview>(){
                        @Override
                        public OpenBillOverview mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            // Columns are read by position in select order: id, cashier, total,
                            // currency, scale, print time, last modified, quantity.
                            OpenBillOverview obo = new OpenBillOverview();
                            obo.id = StringHelper.parseLongSafe(resultColumns[0]);
                            obo.totalGross = BigMoney.ofScale(
                                    CurrencyUnit.of(resultColumns[3]),
                                    new BigDecimal(resultColumns[2], MathContext.DECIMAL64),
                                    StringHelper.parseIntSafe(resultColumns[4]),
                                    RoundingMode.HALF_UP);
                            obo.cashierEmpNo = resultColumns[1];
                            obo.kitchenPrintedTimestamp = DateTimePersister.parse(resultColumns[5]);
                            obo.lastModified = DateTimePersister.parse(resultColumns[6]);
                            obo.totalQuantity = StringHelper.parseLongSafe(resultColumns[7]);
                            return obo;
                        }
                    });
            List list = result.getResults();
            result.close();
            return list;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Maps header id to OpenBillOverview for the headers findAllTransactionHeaders returns, those
     * with no footer yet; headers without lines are missing because the overview query joins on
     * lines.
     */
    @Override
    public Map getTransactionHeaderMap() {
        List headerIds = new ArrayList();
        List headerList = findAllTransactionHeaders();
        for (Object header : headerList) {
            headerIds.add(((TransactionHeader) header).id);
        }
        Map map = new HashMap();
        List overviews = findTransactionHeadersIn(headerIds);
        for (Object overview : overviews) {
            map.put(((OpenBillOverview) overview).id, overview);
        }
        return map;
    }

    @Override
    public void saveTransactionHeader(TransactionHeader header) {
        super.create(header);
    }

    /**
     * Returns the distinct cashierEmpNo strings of the shift's SALE transactions, taken from the
     * first column of each raw row.
     */
    @Override
    public List findTransactionHeadersFrom(long shiftId) {
        try {
            QueryBuilder qb = this.createQueryBuilder();
            qb.where().eq("shiftId", shiftId).and().eq("type", TransactionType.SALE);
            qb.selectColumns("cashierEmpNo");
            List list = new ArrayList();
            GenericRawResults result = qb.distinct().queryRaw();
            for (Object arrayObject : result) {
                list.add(((String[]) arrayObject)[0]);
            }
            return list;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Loads footer entities: the inner query picks the ids of the shift's headers of the given
     * type, and the outer query fetches the footers with those ids.
     */
    @Override
    public List findTransactionHeadersByType(long shiftId, TransactionType transactionType) {
        try {
            QueryBuilder innerQb = this.createQueryBuilder();
            innerQb.where().eq("shiftId", shiftId).and().eq("type", transactionType);
            innerQb.selectColumns("id");
            QueryBuilder qb = this.footerQueryBuilder();
            qb.where().in("id", innerQb);
            return qb.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Searches the shift's LOYALTY transactions by payment-info prefix on top of the
     * baseShiftQuery filter.
     */
    @Override
    public List findTransactionHeadersByNumber(String term, long shiftId) {
        try {
            Where where = baseShiftQuery(shiftId, true, null);
            where = applyPaymentInfoSearch(term, where);
            return where.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Searches the shift's SALE and TRAINING transactions by line content, amount or slot via
     * applyLineSearch.
     */
    @Override
    public List findTransactionHeadersByCode(String term, long shiftId) {
        try {
            Where where = baseShiftQuery(shiftId, false, null);
            where = applyLineSearch(term, where);
            return where.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public List findTransactionHeadersByShift(long id) {
        return this.findTransactionHeadersByType(id, TransactionType.SALE);
    }

    /**
     * Selects headers of the given type that have no signature row for processType, lowest id
     * first, across all shifts; shiftId appears only in the log message. The signature DAO must be
     * a TseSignatureDaoImpl for the cast to succeed.
     */
    @Override
    public List findUnsignedTransactionHeaders(long shiftId, TransactionType transactionType, String processType, TseSignatureDao tseSignatureDao) {
        try {
            QueryBuilder signed = ((TseSignatureDaoImpl)tseSignatureDao).createQueryBuilder();
            signed.where().eq("processType", processType);
            signed.selectColumns("txHeaderId");

            QueryBuilder qb = this.createQueryBuilder();
            qb.where()
                    .notIn("id", signed)
                    .and().eq("type", transactionType);
            qb.orderBy("id", true);

            List list = qb.query();
            if(!list.isEmpty()) {
                logger.info("findUnsignedOpenForShift(" + shiftId + ", " + transactionType + ", " + processType + "): " + list.size());
            }
            return list;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Returns the header with the latest startTime, of any type when transactionType is null, or
     * null when queryForFirst finds no row.
     */
    @Override
    public TransactionHeader findLastTransactionHeader(TransactionType transactionType) {
        try {
            QueryBuilder qb = this.createQueryBuilder();
            if(transactionType != null) {
                qb.where().eq("type", transactionType);
            }
            qb.orderBy("startTime", false).limit(1L);
            return (TransactionHeader) qb.queryForFirst();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Like findUnsignedTransactionHeaders, but also requires a footer, so only finished
     * transactions without a signature for processType are returned; shiftId again feeds only the
     * log.
     */
    @Override
    public List findTransactionHeadersForExport(long shiftId, TransactionType transactionType, String processType, TseSignatureDao tseSignatureDao) {
        try {
            QueryBuilder signed = ((TseSignatureDaoImpl)tseSignatureDao).createQueryBuilder();
            signed.where().eq("processType", processType);
            signed.selectColumns("txHeaderId");

            QueryBuilder finished = this.footerQueryBuilder();
            finished.selectColumns("id");

            QueryBuilder qb = this.createQueryBuilder();
            qb.where()
                    .notIn("id", signed)
                    .and().in("id", finished)
                    .and().eq("type", transactionType);
            qb.orderBy("id", true);

            List list = qb.query();
            if(!list.isEmpty()) {
                logger.info("findUnsignedCloseForShift(" + shiftId + ", " + transactionType + ", " + processType + "): " + list.size());
            }
            return list;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Returns the headers that have no footer row yet.
     */
    @Override
    public List findAllTransactionHeaders() {
        try {
            QueryBuilder finished = this.footerQueryBuilder();
            finished.selectColumns("id");

            QueryBuilder qb = this.createQueryBuilder();
            qb.where()
                    .notIn("id", finished);
            return qb.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Matches the shift's SALE and TRAINING transactions whose footer is not a total void, then
     * applies the line search; unlike baseShiftQuery, it does not exclude transactions referenced
     * by a void footer.
     */
    @Override
    public List findTransactionHeadersByCodePrefix(String transactionId, long shiftId) {
        try {
            QueryBuilder qb = this.createQueryBuilder();
            qb.orderBy("startTime", false);

            QueryBuilder openParkedVoidsInner = this.footerQueryBuilder();
            // isNull is needed next to ne because an SQL comparison with a null voidType is never
            // true, so unvoided footers would otherwise drop out.
            openParkedVoidsInner.where().isNull("voidType").or().ne("voidType", VoidType.TOTAL);
            openParkedVoidsInner.selectColumns("id");

            Where where = qb.where()
                    .eq("shiftId", shiftId)
                    .and().in("type", TransactionType.SALE, TransactionType.TRAINING)
                    .and().in("id", openParkedVoidsInner);
            where = applyLineSearch(transactionId, where);

            return where.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Counts the baseShiftQuery rows for SALE and TRAINING across all cashiers.
     */
    @Override
    public long getTransactionCount(long shiftId) {
        try {
            Where where = baseShiftQuery(shiftId, false, null);
            return where.countOf();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Lists the transactions getTransactionCount counts, narrowed to one cashier unless
     * cashierEmpNo is null.
     */
    @Override
    public List findTransactionHeadersByFilter(long shiftId, String cashierEmpNo) {
        try {
            Where where = baseShiftQuery(shiftId, false, cashierEmpNo);
            return where.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Returns the smallest shiftId in transaction_header, read as a long from the raw min(shiftId)
     * query.
     */
    @Override
    public long countAllTransactionHeaders() {
        QueryBuilder qb = this.createQueryBuilder();
        qb.selectRaw("min(shiftId)");
        try {
            return this.dao.queryRawValue(qb.prepareStatementString());
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
