/*
 * Stores and removes ScreenShowSlide entities. Saving goes through DaoBase.create, while deletion
 * calls delete on the wrapped dao directly with the given entity.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao;

public class ScreenShowSlideDaoImpl extends DaoBase<ScreenShowSlide, Long> implements ScreenShowSlideDao {

    public ScreenShowSlideDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveScreenShowSlide(ScreenShowSlide screenShowSlide) {
        super.create(screenShowSlide);
    }

    @Override
    public void deleteScreenShowSlide(ScreenShowSlide screenShowSlide) {
        dao.delete(screenShowSlide);
    }
}
