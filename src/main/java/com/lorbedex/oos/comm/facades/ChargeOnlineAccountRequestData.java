/*
 * Request payload pairing a scan code with a BigMoney charge amount, both set by the constructor.
 */
package com.lorbedex.oos.comm.facades;

import org.joda.money.BigMoney;

public class ChargeOnlineAccountRequestData {

	public String scanCode;
	public BigMoney chargeAmount;
	
	public ChargeOnlineAccountRequestData(String scanCode, BigMoney chargeAmount) {
		super();
		this.scanCode = scanCode;
		this.chargeAmount = chargeAmount;
	}
	
}
