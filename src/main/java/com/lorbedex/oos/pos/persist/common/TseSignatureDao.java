package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.TseSignature;

/**
 * The Interface TseSignatureDao.
 */
public interface TseSignatureDao {

    /**
     * Find tse signature by tx id.
     * 
     * @param id
     *            the id
     * @return the tse signature
     */
    public TseSignature findTseSignatureByTxId(Long id);

    /**
     * Find tse signature by id.
     * 
     * @param id
     *            the id
     * @return the tse signature
     */
    public TseSignature findTseSignatureById(Long id);

    /**
     * Save tse signature.
     * 
     * @param signature
     *            the signature
     */
    public void saveTseSignature(TseSignature signature);

    /**
     * Find tse signature by header id.
     * 
     * @param transHeaderId
     *            the trans header id
     * @return the tse signature
     */
    public TseSignature findTseSignatureByHeaderId(Long transHeaderId);
}
