package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.PosControlData;

/**
 * The Interface PosControlDataDao.
 */
public interface PosControlDataDao {

    /**
     * Update pos control data.
     * 
     * @param posControlData
     *            the pos control data
     */
    void updatePosControlData(PosControlData posControlData);

    /**
     * Save PosControlData.
     * 
     * @param posControlData
     *            the pos control data
     */
    void savePosControlData(PosControlData posControlData);

    /**
     * Gets the PosControlData.
     * 
     * @return the pos control data
     */
    PosControlData getPosControlData();
}
