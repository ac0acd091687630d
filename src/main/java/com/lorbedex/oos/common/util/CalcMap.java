/*
 * HashMap that sums BigDecimal amounts per key through addAmount, which returns the map so calls
 * can chain.
 */
package com.lorbedex.oos.common.util;

import java.math.BigDecimal;
import java.util.HashMap;

public class CalcMap<KEY> extends HashMap<KEY, BigDecimal> {
	
	public CalcMap addAmount(Object obj, BigDecimal amount) {
		BigDecimal value = get(obj);
		// A key's first amount is stored as given and later ones are added, so amounts 2 then 3
		// leave 5.
		if (value != null) {
			value = value.add(amount);
		} else {
			value = amount;
		}
		put((KEY) obj, value);
		
		return this;
	}
}
