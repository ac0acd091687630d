/*
 * Stores TSE signatures and looks them up by transaction header id. The three finders differ only
 * in the processType value they require. Each one returns the first matching row, or null when
 * none matches. None of them has an ORDER BY, so when several rows match, the query does not
 * define which one comes back.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class TseSignatureDaoImpl extends DaoBase<TseSignature, Long> implements TseSignatureDao {
    public TseSignatureDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public TseSignature findTseSignatureByTxId(Long txHeaderId) {
        QueryBuilder<TseSignature, Long> qb = createQueryBuilder();
        try {
            // Both conditions must hold, so a header that has only signatures of other process
            // types gives null here.
            qb.where().eq("txHeaderId", txHeaderId).and().eq("processType","Kassenbeleg-V1");
            TseSignature tseSignature = qb.queryForFirst();
            return tseSignature;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public TseSignature findTseSignatureById(Long txHeaderId) {
        QueryBuilder<TseSignature, Long> qb = createQueryBuilder();
        try {
            // Matches on txHeaderId, not on the signature's own id, with the processType
            // SonstigerVorgang.
            qb.where().eq("txHeaderId", txHeaderId).and().eq("processType","SonstigerVorgang");
            TseSignature tseSignature = qb.queryForFirst();
            return tseSignature;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public void saveTseSignature(TseSignature signature) {
        super.create(signature);
    }

    @Override
    public TseSignature findTseSignatureByHeaderId(Long id) {
        QueryBuilder<TseSignature, Long> qb = createQueryBuilder();
        try {
            qb.where().eq("txHeaderId", id).and().eq("processType","");
            TseSignature tseSignature = qb.queryForFirst();
            return tseSignature;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
