/*
 * Stores ScreenButton entities through DaoBase; saveScreenButton passes each one to
 * DaoBase.create, and there is no update, lookup or delete here.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.ScreenButton;
import com.lorbedex.oos.pos.persist.common.ScreenButtonDao;

public class ScreenButtonDaoImpl extends DaoBase<ScreenButton, Long> implements ScreenButtonDao {

    public ScreenButtonDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveScreenButton(ScreenButton screenButton) {
        super.create(screenButton);
    }
}
