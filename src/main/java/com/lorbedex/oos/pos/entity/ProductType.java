package com.lorbedex.oos.pos.entity;

/**
 * Stored by constant name, so renaming a constant breaks rows already saved.
 */
public enum ProductType {
	
	// product types for seller
	REGULAR,				//	regular product
	
	NODISCOUNT,				//	same but not allowed for discounts
	
	DEPOSIT,				//	returnable deposit
	
	DISCOUNT,
	
	CASH_MOVEMENT,
	
	CASH_PERSONAL,
	
	CASH_SALARY,			//	salary payment
	
	VOUCHER_MONETARY,
	
	VOUCHER_ITEM,
	
	// tip for the company
	TIP_COMPANY,
	
	// tip for a staff member
	TIP_STAFF,

	PREPAYMENT,
}
