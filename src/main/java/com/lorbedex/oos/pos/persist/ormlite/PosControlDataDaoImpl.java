package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;

/**
 * The Class PosControlDataDao implementation.
 */
public class PosControlDataDaoImpl extends DaoBase<PosControlData, Long>
        implements PosControlDataDao {

    /** The cached pos control data. */
    private PosControlData cachedPosControlData;

    /**
     * Instantiates a new pos control data dao impl.
     * 
     * @param dao
     *            the dao
     */
    public PosControlDataDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void updatePosControlData(PosControlData posControlData) {
        super.update(posControlData);
        // Keeps the cache in step with writes made here; changes saved through other paths are not
        // seen.
        cachedPosControlData = posControlData;
    }

    @Override
    public void savePosControlData(PosControlData posControlData) {
        super.create(posControlData);
        cachedPosControlData = posControlData;
    }

    @Override
    public PosControlData getPosControlData() {
        // loaded once with id 1 and cached for later calls
        if (cachedPosControlData == null) {
            // Stays null if no row with id 1 exists, so each call queries again until one is
            // saved.
            cachedPosControlData = super.findById(1L);
        }
        return cachedPosControlData;
    }

}
