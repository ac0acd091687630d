/*
 * Public-field holder for a product with tax, deposit plu, printer and default course references,
 * text info, and an array of ProductPartFacade entries.
 */
package com.lorbedex.oos.comm.facades;

public class ProductFacade {
    public Long id;
    public String name;
    public String nameShort;
    public String type;
    public Long taxId;
    public String taxBasePrice;
    public Long depositPluId;
    public String allergenInfo;
    public String ingredientInfo;
    public Long printerId;
    public Integer courseDefault;
    public ProductPartFacade[] productParts;
}
