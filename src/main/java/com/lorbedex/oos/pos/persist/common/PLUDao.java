package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.PLU;

import java.util.List;

/**
 * The Interface PLUDao.
 */
public interface PLUDao {

    /**
     * Search plus.
     * 
     * @param searchTerm
     *            the search term
     * @return the list< plu>
     */
    List<PLU> searchPlus(String searchTerm);

    /**
     * Find all assortments.
     * 
     * @return the list< plu>
     */
    public List<PLU> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();

    /**
     * Save plu.
     * 
     * @param plu
     *            the plu
     */
    public void savePLU(PLU plu);
}
