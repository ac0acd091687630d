/*
 * Holds a store's number, name, address and VAT id in public final fields, which the constructor
 * sets once without any validation.
 */
package com.lorbedex.oos.pos.entity.config;

public class Store {

    public Store(final long number, final String name, final String address, final String vatId) {
        this.number = number;
        this.name = name;
        this.address = address;
        this.vatId = vatId;
    }

    public final long number;
    public final String name;
    public final String address;
    public final String vatId;
}
