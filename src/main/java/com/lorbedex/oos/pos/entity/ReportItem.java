/*
 * Serializable holder for one report line: item name, PLU number, quantity, and gross unit and
 * total prices as BigMoney.
 */
package com.lorbedex.oos.pos.entity;

import java.io.Serializable;

import org.joda.money.BigMoney;

public class ReportItem implements Serializable {
	
	private static final long serialVersionUID = -8380629809140143887L;
	
	public String	itemName;
	public String	pluNumber;
	public long		itemQuantity;
	public BigMoney	itemUnitPriceGrossAmount;
	public BigMoney	itemTotalPriceGrossAmount;

	/**
	 * Leaves out null fields but always prints the quantity; with a null itemName the text starts
	 * with a comma right after the bracket.
	 */
	public String toString() {
		StringBuilder b = new StringBuilder().append("ReportItem");
		b.append('[');
		if (itemName != null)
			b.append("itemName:").append(itemName);
		if (pluNumber != null)
			b.append(",pluNumber:").append(pluNumber);
		b.append(",itemQuantity:").append(itemQuantity);
		if (itemUnitPriceGrossAmount != null)
			b.append(",itemUnitPriceGross:").append(itemUnitPriceGrossAmount);
		if (itemTotalPriceGrossAmount != null)
			b.append(",itemTotalPriceGross:").append(itemTotalPriceGrossAmount);
		b.append(']');
		return b.toString();
	}
}
