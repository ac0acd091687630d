/*
 * Stores Product entities through DaoBase; saveProduct passes each one to DaoBase.create and
 * offers no update or lookup.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.persist.common.ProductDao;

public class ProductDaoImpl extends DaoBase<Product, Long> implements ProductDao {

    public ProductDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveProduct(Product product) {
        super.create(product);
    }
}
