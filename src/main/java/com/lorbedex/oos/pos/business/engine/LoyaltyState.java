/*
 * Mutable holder for a customer's loyalty data: customer id, credit as BigMoney, valid date,
 * discount and code. It only stores these values and returns them through plain getters and
 * setters without any checks, so every field stays null until its setter is called.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.Discount;

import java.util.Date;

import org.joda.money.BigMoney;

/**
 * Holds state of a loyalty system.
 * Customer ID, credit, valid date, discount and code.
 */
public class LoyaltyState {
	private Long customerId;
	private BigMoney credit;
	private Date validDate;
	private Discount discount;
	private String code;
	
	public String getCode() {
		return code;
	}
	public Discount getDiscount() {
		return discount;
	}
	public BigMoney getCredit() {
		return credit;
	}
	public Long getCustomerId() {
		return customerId;
	}
	public Date getValidDate() {
		return validDate;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setDiscount(Discount discount) {
		this.discount = discount;
	}
	public void setCredit(BigMoney credit) {
		this.credit = credit;
	}
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}
	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}
}
