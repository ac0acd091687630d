/*
 * Collects the master data lists a POS works from: taxes, assortments with their products,
 * products with their parts, PLUs, discounts, and screen menus and buttons. Each nested structure
 * pairs a parent entity with its child rows. The list fields are final but the lists are mutable,
 * so callers fill them in place.
 */
package com.lorbedex.oos.pos.entity;

import java.util.ArrayList;
import java.util.List;

public class MasterData {
    
    public final List<Tax> taxes = new ArrayList<>();
    public final List<AssortmentStructure>   assortmentStructures = new ArrayList<>();
    public final List<ProductStructure>   productStructures = new ArrayList<>();
    public final List<PLU>      plus        = new ArrayList<>();
    public final List<Discount> discounts    = new ArrayList<>();
    public final List<ScreenMenu> screenMenus = new ArrayList<>();
    public final List<ScreenButton> screenButtons = new ArrayList<>();
    
    public static class AssortmentStructure {
        public Assortment               assortment;
        public List<AssortmentProduct>  assortmentProducts = new ArrayList<>();
    }
    
    public static class ProductStructure {
        public Product              product;
        public List<ProductPart>    productParts = new ArrayList<>();
    }
    
    /**
     * Linear scan returning the first PLU with the given id, or null when none matches.
     */
    public PLU getPluById(long pluId) {
        for(PLU p : plus) {
            if(p.id.equals(pluId)) {
                return p;
            }
        }
        return null;
    }

}
