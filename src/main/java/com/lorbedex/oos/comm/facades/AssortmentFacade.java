/*
 * Public-field data holder for an assortment and its product entries.
 */
package com.lorbedex.oos.comm.facades;

public class AssortmentFacade {
    public Long id;
    public String name;
    public Long defaultProductId;
    public AssortmentProductFacade[] products;
}
