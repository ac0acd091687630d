package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.Assortment;
import com.lorbedex.oos.pos.persist.common.AssortmentDao;

/**
 * The Class AssortmentDaoImpl.
 */
public class AssortmentDaoImpl extends DaoBase<Assortment, Long> implements
        AssortmentDao {

    /**
     * Instantiates a new assortment dao impl.
     * 
     * @param dao
     *            the dao
     */
    public AssortmentDaoImpl(DataAccessExceptionDao dao) {
        // All AssortmentDao methods, including create, are inherited unchanged from DaoBase.
        super(dao);
    }
}
