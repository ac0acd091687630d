/*
 * Public-field holder for one product part: product and assortment ids, amounts, position and
 * type.
 */
package com.lorbedex.oos.comm.facades;

public class ProductPartFacade {
    public Long id;
    public Long productId;
    public Long assortmentId;
    public Long amount;
    public Long maxAmount;
    public Integer position;
    public String type;
}
