/*
 * Stores ProductPart entities through DaoBase; saveProductPart passes each one to DaoBase.create
 * and offers no update, lookup or delete.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.persist.common.ProductPartDao;

public class ProductPartDaoImpl extends DaoBase<ProductPart, Long> implements ProductPartDao {

    public ProductPartDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveProductPart(ProductPart productPart) {
        super.create(productPart);
    }
}
