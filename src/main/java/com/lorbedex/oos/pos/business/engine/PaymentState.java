/*
 * Tracks one payment while it is being entered. The amount is a BigMoney that is edited digit by
 * digit or set directly, and appendDigit and scaleUp leave it unchanged when the result would
 * exceed maxAmount. The state also holds discounts, change, tip, note, receipt number and the
 * completed and suspended flags.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.Discount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.money.BigMoney;

/**
 * Holding information about a payment and the current state,
 * like amount, etc.
 */
class PaymentState {
	
	private Long receiptNumber;
	private String note;
	private boolean completed = false;
	private boolean suspended = false;
	private final BigDecimal maxAmount;
	private BigMoney amount;
	private List discounts;
	private BigMoney change;
	private BigMoney tip;
	
	PaymentState(BigMoney limitAmount, BigDecimal maxAmount) {
		this.maxAmount = maxAmount;
		// The starting amount is the given limit amount, and its scale sets the decimal places
		// that every later edit uses.
		this.amount = limitAmount;
		this.discounts = new ArrayList();
	}
	
	void addDiscount(Discount d) {
		// Duplicates are found with equals, and a second add of the same discount throws
		// IllegalArgumentException.
		if (discounts.contains(d)) {
			throw new IllegalArgumentException("Discount " + d.name + " has already been added!");
		}
		discounts.add(d);
	}
	
	void appendDigit(int digit) {
		if (digit < 0 || digit > 9) {
			throw new IllegalArgumentException("Can only add a single digit number! Given: " + digit);
		}
		// The digit enters as the last minor unit. Example: with scale 2 and amount 12.34, digit 5
		// becomes 0.05, and 123.40 plus 0.05 gives 123.45; if that exceeds maxAmount, the amount
		// stays 12.34.
		BigDecimal newAmountMinor = new BigDecimal(digit).scaleByPowerOfTen(-amount.getScale());
		BigMoney newAmount = amount.multipliedBy(10L).plus(newAmountMinor);
		if (newAmount.getAmount().compareTo(maxAmount) > 0) return; // cap at max. val
		amount = newAmount;
	}

	public void clearSuspended() {
		this.suspended = false;
	}

	public String getNote() {
		return note;
	}

	public Long getReceiptNumber() {
		return receiptNumber;
	}

	List getDiscounts() {
		// Returns a read-only view, so discounts change only through addDiscount.
		return Collections.unmodifiableList(discounts);
	}

	BigMoney getAmount() {
		return amount;
	}

	public BigMoney getChange() {
		return change;
	}

	boolean hasChange() {
		// Zero or negative change counts as no change.
		return change != null && change.isPositive();
	}
	
	boolean isCompleted() {
		return completed;
	}
	
	boolean isSuspended() {
		return suspended;
	}

	void dropLastDigit() {
		if (amount.isZero()) {return;}
		// Removes the last minor digit by dividing by ten and rounding down, so 123.45 becomes
		// 12.34.
		amount = amount.dividedBy(10L, RoundingMode.FLOOR);
	}

	void setReceived(BigDecimal value) {
		if (value == null) {
			throw new IllegalArgumentException("Given null value for received money: " + value);
		}
		// Extra decimals are cut with FLOOR, so 12.349 becomes 12.34 and -1.001 becomes -1.01.
		BigDecimal scaledValue = value.setScale(amount.getScale(), RoundingMode.FLOOR);
		if (amount.getAmount().equals(scaledValue)) {
			return;
		}
		amount = amount.withAmount(scaledValue);
	}

	void scaleUp(int degree) {
		if (degree <= 0) {
			throw new IllegalArgumentException("Can only scale up by a positive number! Given: " + degree);
		}
		BigMoney newAmount = amount;
		// Multiplies by ten once per degree and applies the result only if it stays within
		// maxAmount, so either all steps apply or none do. Example: 12.00 scaled up by 2 becomes
		// 1200.00.
		for (int i = 0; i < degree; ++i) {
			newAmount = newAmount.multipliedBy(10L);
		}
		if (newAmount.getAmount().compareTo(maxAmount) > 0) return; // cap at max. val
		amount = newAmount;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setReceiptNumber(Long receiptNumber) {
		this.receiptNumber = receiptNumber;
	}
	
	void markCompleted() {
		completed = true;
	}
	
	void markSuspended() {
		suspended = true;
	}
	
	void setChange(BigMoney change) {
		this.change = change;
	}

	boolean hasTip() {
		// A zero tip counts as none, so createTipLine books no line for it.
		return tip != null && !tip.isZero();
	}

	BigMoney getTip() {
		return tip;
	}

	void setTip(BigMoney tip) {
		// Replaces any earlier tip; null removes it.
		this.tip = tip;
	}
}
