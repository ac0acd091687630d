/*
 * Response payload holding a Status plus the balance before and after, set in one constructor
 * call; the nested Status enum has four SUCCESS-prefixed values and five others.
 */
package com.lorbedex.oos.comm.facades;

import org.joda.money.BigMoney;

public class PosPayOnlineResponseData {

	public Status status;
	public BigMoney oldBalance;
	public BigMoney newBalance;
	
	public PosPayOnlineResponseData(Status status, BigMoney oldBalance, BigMoney newBalance) {
		super();
		this.status = status;
		this.oldBalance = oldBalance;
		this.newBalance = newBalance;
	}

	public static enum Status {
		SUCCESS,
		SUCCESS_PREVIOUS,
		SUCCESS_VOUCHER,
		SUCCESS_VOUCHER_ONESHOT,
		BAD_ACCOUNT,
		ACCOUNT_INACTIVE,
		NO_CREDIT,
		VOUCHER_EMPTY,
		VOUCHER_NOCHARGE;
	}
	
}
