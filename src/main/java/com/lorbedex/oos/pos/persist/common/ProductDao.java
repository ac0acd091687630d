package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.Product;

import java.util.List;

/**
 * The Interface ProductDao.
 */
public interface ProductDao {

    /**
     * Save product.
     * 
     * @param product
     *            the product
     */
    public void saveProduct(Product product);

    /**
     * Find all assortments.
     * 
     * @return the list< product>
     */
    public List<Product> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();
}
