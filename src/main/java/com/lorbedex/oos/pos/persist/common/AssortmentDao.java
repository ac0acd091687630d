package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.Assortment;

import java.util.List;

/**
 * The Interface AssortmentDao.
 */
public interface AssortmentDao {

    /**
     * Find all assortments.
     * 
     * @return the list< assortment>
     */
    public List<Assortment> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();

    /**
     * Save assortment.
     * 
     * @param assortment
     *            the assortment
     */
    public void create(Assortment assortment);
}
