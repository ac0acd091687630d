/*
 * Printable, serializable wrapper that hands one bill to printing and exposes it through getBill.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.peripheral.Printable;

import java.io.Serializable;

public class TablePositions implements Serializable, Printable {

    private static final long serialVersionUID = -4622305429046143045L;

    Bill bill;
    
    public TablePositions(Bill bill) {
        this.bill = bill;
    }


    public Bill getBill() {
            return bill;
    }

}
