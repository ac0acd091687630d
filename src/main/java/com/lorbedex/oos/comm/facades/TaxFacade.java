/*
 * Public-field holder for a tax with four nullable Double values, a country string and an active
 * flag.
 */
package com.lorbedex.oos.comm.facades;

public class TaxFacade {
    public Long id;
    public String name;
    public String comment;
    public String country;
    public Double valueR1;
    public Double valueR2;
    public Double valueR3;
    public Double valueR4;
    public boolean active;
}
