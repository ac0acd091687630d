package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.ScreenMenu;

import java.util.List;

/**
 * The Interface ScreenMenuDao.
 */
public interface ScreenMenuDao {

    /**
     * Save screen menu.
     * 
     * @param screenMenu
     *            the screen menu
     */
    public void saveScreenMenu(ScreenMenu screenMenu);

    /**
     * Find all assortments.
     * 
     * @return the list< screen menu>
     */
    public List<ScreenMenu> findAllAssortments();

    /**
     * Delete all assortments.
     */
    public void deleteAllAssortments();
}
