package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.Tax;

import java.util.List;

/**
 * The Interface TaxDao.
 */
public interface TaxDao {

    /**
     * Save tax.
     * 
     * @param tax
     *            the tax
     */
    public void saveTax(Tax tax);

    /**
     * Find all assortments.
     * 
     * @return the list< tax>
     */
    public List<Tax> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();
}
