/*
 * Wraps one Bill as a Printable, Serializable pickup ticket; serializing it also serializes the
 * Bill, which must then be Serializable too.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.peripheral.Printable;

import java.io.Serializable;

/**
 * A printable pickup ticket for a bill.
 */
public class PickupTicket implements Serializable, Printable {
	private static final long serialVersionUID = -4622305429046143045L;
	Bill bill;
	
	public PickupTicket(Bill bill) {
		this.bill = bill;
	}

	public Bill getBill() {
		return bill;
	}
	
}
