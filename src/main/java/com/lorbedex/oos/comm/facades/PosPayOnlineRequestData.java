/*
 * Request payload holding a scan code, a BigMoney gross amount and a bill id, all set through the
 * constructor.
 */
package com.lorbedex.oos.comm.facades;

import org.joda.money.BigMoney;

public class PosPayOnlineRequestData {

	public String scanCode;
	public BigMoney grossAmount;
	public Long billId;
	
	public PosPayOnlineRequestData(String scanCode, BigMoney grossAmount, Long billId) {
		super();
		this.scanCode = scanCode;
		this.grossAmount = grossAmount;
		this.billId = billId;
	}
	
}
