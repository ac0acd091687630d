/*
 * Stores ScreenMenu entities through DaoBase; saveScreenMenu passes each one to DaoBase.create and
 * offers no update, lookup or delete.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.ScreenMenu;
import com.lorbedex.oos.pos.persist.common.ScreenMenuDao;

public class ScreenMenuDaoImpl extends DaoBase<ScreenMenu, Long> implements ScreenMenuDao {

    public ScreenMenuDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveScreenMenu(ScreenMenu screenMenu) {
        super.create(screenMenu);
    }
}
