package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.ScreenButton;

import java.util.List;

/**
 * The Interface ScreenButtonDao.
 */
public interface ScreenButtonDao {

    /**
     * Find all assortments.
     * 
     * @return the list< screen button>
     */
    public List<ScreenButton> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();

    /**
     * Save screen button.
     * 
     * @param screenButton
     *            the screen button
     */
    public void saveScreenButton(ScreenButton screenButton);
}
