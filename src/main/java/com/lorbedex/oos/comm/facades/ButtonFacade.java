/*
 * Public-field holder for a grid button: label, linked plu and menu ids, grid cell and span, text
 * size and colors.
 */
package com.lorbedex.oos.comm.facades;

public class ButtonFacade {
    public Long id;
    public String label;
    public Long pluId;
    public Long menuId;
    public Long nextMenuId;
    /**
     * Unlike the nullable Long ids, these primitive ints default to 0 when unset.
     */
    public int rowNo;
    public int columnNo;
    public int colSpan;
    public int rowSpan;
    public int textSize;
    public String colorText;
    public String colorBackground;
}
