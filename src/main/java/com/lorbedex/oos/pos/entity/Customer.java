/*
 * Plain customer record with public fields and no ORMLite annotations, so it maps to no table
 * here.
 */
package com.lorbedex.oos.pos.entity;

public class Customer {
    public Long         id;
    public Long         number;  
    public String       name;
    
    public String       postalAddress;
    public String       email;
    public String       phone;
    public String       notes;
    public String       vatID;
}
