/*
 * Stores Tax entities through DaoBase; saveTax passes each one to DaoBase.create and offers no
 * update or lookup.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.persist.common.TaxDao;

public class TaxDaoImpl extends DaoBase<Tax, Long> implements TaxDao {

    public TaxDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveTax(Tax tax) {
        super.create(tax);
    }
}
