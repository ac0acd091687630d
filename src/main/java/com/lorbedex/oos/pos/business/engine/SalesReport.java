/*
 * Serializable, printable sales report with booking date, timestamp, totals, cashier name and
 * report item positions, filled through its public fields.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.peripheral.Printable;
import com.lorbedex.oos.pos.entity.ReportItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.money.BigMoney;

public class SalesReport implements Serializable, Printable {
	private static final long serialVersionUID = -4123338621931036592L;
	public LocalDate bookingDate;
	public Date timestamp;
	public long totalQuantity;
	public BigMoney totalSum;
	public BigMoney totalCash;
	public String cashierName;

	public List<ReportItem> positions = new ArrayList<ReportItem>();

	/**
	 * Package-private, so only code in this package creates reports.
	 */
	SalesReport() {
		super();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getName() + hashCode());
		sb.append('[');
		if(timestamp != null) {
			sb.append("timestamp:");
			sb.append(timestamp);
		}
		// The comma is added even without a timestamp, so with timestamp and totalSum both null
		// the text ends in "[,totalQuantity:0]"; cashier, cash and positions are never printed.
		sb.append(',');
		sb.append("totalQuantity:");
		sb.append(totalQuantity);
		if(totalSum != null) {
			sb.append(',');
			sb.append("totalSum:");
			sb.append(totalSum);
		}
		sb.append(']');
		return sb.toString();
	}
}
