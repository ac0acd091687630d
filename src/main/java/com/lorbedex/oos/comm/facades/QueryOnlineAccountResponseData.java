/*
 * Response payload for an account lookup: an AccountType, scan code, balance, creditline and
 * customer string, all set in one constructor call; AccountType has three values.
 */
package com.lorbedex.oos.comm.facades;

import org.joda.money.BigMoney;

public class QueryOnlineAccountResponseData {

	public AccountType type;
	public String scanCode;
	public BigMoney balance;
	public BigMoney creditline;
	public String customer;
	
	public QueryOnlineAccountResponseData(AccountType type, String scanCode, BigMoney balance, BigMoney creditline,
			String customer) {
		this.type = type;
		this.scanCode = scanCode;
		this.balance = balance;
		this.creditline = creditline;
		this.customer = customer;
	}

	public static enum AccountType {
		Account,
		Voucher,
		VoucherOneshot
	}
	
}
