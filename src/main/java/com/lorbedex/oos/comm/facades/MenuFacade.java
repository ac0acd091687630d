/*
 * Public-field holder for a menu grid's size and spacing, and whether plu number and price are
 * shown.
 */
package com.lorbedex.oos.comm.facades;

public class MenuFacade {
    public Long id;
    public String name;
    public int rowCount;
    public int columnCount;
    public boolean displayPluNumber;
    public boolean displayPluPrice;
    public int spacing;
}
