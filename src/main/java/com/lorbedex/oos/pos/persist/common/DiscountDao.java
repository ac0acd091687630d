package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.Discount;

import java.util.List;

/**
 * The Interface DiscountDao.
 */
public interface DiscountDao {

    /**
     * Find all assortments.
     * 
     * @return the list< discount>
     */
    public List<Discount> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();

    /**
     * Save discount.
     * 
     * @param discount
     *            the discount
     */
    public void saveDiscount(Discount discount);
}
