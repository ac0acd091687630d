package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.persist.common.AssortmentProductDao;

/**
 * The Class AssortmentProductDao implementation.
 */
public class AssortmentProductDaoImpl extends DaoBase<AssortmentProduct, Long>
        implements AssortmentProductDao {

    /**
     * Instantiates a new assortment product dao impl.
     * 
     * @param dao
     *            the dao
     */
    public AssortmentProductDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveAssortmentProduct(AssortmentProduct assortmentProduct) {
        // Always inserts a new row, unlike the createOrUpdate used by other DAOs here; an existing
        // row is never updated.
        super.create(assortmentProduct);
    }
}
