/*
 * Persists transaction footers and totals cash payments for a shift with a raw SQL join against
 * transaction_header, in which a footer shares its id with its header. The cash total comes back
 * as BigMoney built from the summed amount, currency and scale columns, or null when nothing
 * matches. Footers can also be listed by their referencedTx_id column.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.List;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;

public class TransactionFooterDaoImpl extends DaoBase<TransactionFooter, Long> implements TransactionFooterDao {

    public TransactionFooterDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveTransactionFooter(TransactionFooter footer) {
        super.create(footer);
    }

    @Override
    public BigMoney getFooterAmount(long shiftId, String cashierEmpNo) {
        // shiftId is a long and PaymentType.CASH is written into the SQL as its string form; the
        // cashier condition is left out entirely when cashierEmpNo is null, so the sum then covers
        // every cashier.
        String query =
                "select sum(amountGrossAmount), min(amountGrossCurrency), max(amountGrossScale) " +
                        " from transaction_footer " +
                        " join transaction_header on transaction_footer.id=transaction_header.id " +
                        " where transaction_header.shiftId = " + shiftId +
                        (cashierEmpNo != null ? " and transaction_footer.paymentCashierEmpNo = ?" : "") +
                        " and transaction_footer.paymentType='" + PaymentType.CASH + "'";
        // the cashier number is bound as a query argument
        String[] arguments = cashierEmpNo != null ? new String[] {cashierEmpNo} : new String[0];
        GenericRawResults<Object[]> rawResults = null;
        try {
            rawResults = dao.queryRaw(query, new DataType[] {DataType.BIG_DECIMAL, DataType.STRING, DataType.INTEGER_OBJ}, arguments);
            Object[] result = rawResults.getFirstResult();
            BigMoney amount;
            // With no matching rows, sum() and the min/max columns are null and the method returns
            // null. Example: cash footers of 12.50 and 7.25 in EUR at scale 2 give BigMoney EUR
            // 19.75; HALF_UP only matters if the sum has more decimals than the largest scale.
            if (result[0] != null && result[1] != null && result[2] != null) {
                amount = BigMoney.ofScale(
                        CurrencyUnit.of((String) result[1]),
                        (BigDecimal) result[0],
                        (int) result[2],
                        RoundingMode.HALF_UP);
            } else
                amount = null;
            return amount;
        } catch (Exception e) {
            throw new DataAccessException(e);
        } finally {
            // The raw results and the dao's last iterator are closed on success and failure alike;
            // a failed close is rethrown as DataAccessException.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (SQLException e) {
                    throw new DataAccessException("failed closing rawResults", e);
                }
            }
            if (dao != null) {
                dao.closeLastIterator();
            }
        }
    }

    @Override
    public List findTransactionFootersByTxId(long txId) {
        // Matches footers by their referencedTx_id column, not by their own id.
        return dao.queryForEq("referencedTx_id", txId);
    }
}
