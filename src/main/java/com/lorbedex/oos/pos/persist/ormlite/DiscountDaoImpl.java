package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.persist.common.DiscountDao;

/**
 * The Class DiscountDaoImpl.
 */
public class DiscountDaoImpl extends DaoBase<Discount, Long> implements
        DiscountDao {

    /**
     * Instantiates a new discount dao impl.
     * 
     * @param dao
     *            the dao
     */
    public DiscountDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public void saveDiscount(Discount discount) {
        // Always inserts a new row; unlike saveEBill it never updates an existing one.
        super.create(discount);
    }
}
