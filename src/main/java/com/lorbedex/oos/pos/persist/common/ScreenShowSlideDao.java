package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;

import java.util.List;

/**
 * The Interface ScreenShowSlideDao.
 */
public interface ScreenShowSlideDao {

    /**
     * Update screen show slide.
     * 
     * @param screenShowSlide
     *            the screen show slide
     */
    void update(ScreenShowSlide screenShowSlide);

    /**
     * Save screen show slide.
     * 
     * @param screenShowSlide
     *            the screen show slide
     */
    void saveScreenShowSlide(ScreenShowSlide screenShowSlide);

    /**
     * Find all assortments.
     * 
     * @return the list
     */
    List<ScreenShowSlide> findAllAssortments();

    /**
     * Delete screen show slide.
     * 
     * @param screenShowSlide
     *            the screen show slide
     */
    void deleteScreenShowSlide(ScreenShowSlide screenShowSlide);

}
