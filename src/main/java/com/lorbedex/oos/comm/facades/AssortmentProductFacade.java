/*
 * Public-field holder for one AssortmentFacade product entry: product id, position and priceMod
 * string.
 */
package com.lorbedex.oos.comm.facades;

public class AssortmentProductFacade {
    public Long productId;
    public Integer position;
    public String priceMod;
}
