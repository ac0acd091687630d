/*
 * Public-field holder for a plu: name, number, gross price as a string, fraction unit settings,
 * scan codes, a product id and salesTypeSetting.
 */
package com.lorbedex.oos.comm.facades;

public class PluFacade {

    public Long id;
    public String name;
    public String number;
    public String priceGross;
    public String fractionBaseUnit;
    public String fractionInputUnit;
    public int fractionScale;
    public int fractionMultiplier;
    public String[] scanCodes;
    public Long prodId;
    public String salesTypeSetting;
}
