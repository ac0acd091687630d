package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.ProductPart;

import java.util.List;

/**
 * The Interface ProductPartDao.
 */
public interface ProductPartDao {

    /**
     * Find all assortments.
     * 
     * @return the list< product part>
     */
    public List<ProductPart> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();

    /**
     * Save product part.
     * 
     * @param productPart
     *            the product part
     */
    public void saveProductPart(ProductPart productPart);
}
