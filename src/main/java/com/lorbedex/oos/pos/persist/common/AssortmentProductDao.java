package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.AssortmentProduct;

import java.util.List;

/**
 * The Interface AssortmentProductDao.
 */
public interface AssortmentProductDao {

    /**
     * Find all assortments.
     * 
     * @return the list< assortment product>
     */
    public List<AssortmentProduct> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();

    /**
     * Save assortment product.
     * 
     * @param assortmentProduct
     *            the assortment product
     */
    public void saveAssortmentProduct(AssortmentProduct assortmentProduct);

}
