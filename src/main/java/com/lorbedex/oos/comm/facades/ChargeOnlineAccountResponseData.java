/*
 * Response payload for a charge: the scan code, the balance before and after, the charged amount
 * and a booking id, all set in one constructor call.
 */
package com.lorbedex.oos.comm.facades;

import org.joda.money.BigMoney;

public class ChargeOnlineAccountResponseData {

	public String scanCode;
	public BigMoney oldBalance;
	public BigMoney newBalance;

	public BigMoney chargeAmount;
	/**
	 * Boxed Long, so unlike a primitive it can be left null.
	 */
	public Long portalAccountBookingId;
	
	public ChargeOnlineAccountResponseData(String scanCode, BigMoney oldBalance, BigMoney newBalance, BigMoney chargeAmount,
			Long portalAccountBookingId) {
		super();
		this.scanCode = scanCode;
		this.oldBalance = oldBalance;
		this.newBalance = newBalance;
		this.chargeAmount = chargeAmount;
		this.portalAccountBookingId = portalAccountBookingId;
	}
	
}
