/*
 * HashMap that sums BigMoney amounts per key through addMoney, which returns the map so calls can
 * chain.
 */
package com.lorbedex.oos.common.util;

import java.util.HashMap;

import org.joda.money.BigMoney;

public class MoneyCalcMap<KEY> extends HashMap<KEY, BigMoney> {
	
	public MoneyCalcMap addMoney(Object obj, BigMoney amount) {
		BigMoney value = get(obj);
		// A key's first amount is stored as given; later ones go through BigMoney.plus, which in
		// Joda-Money needs the same currency.
		if (value != null) {
			value = value.plus(amount);
		} else {
			value = amount;
		}
		put((KEY) obj, value);
		
		return this;
	}
}
