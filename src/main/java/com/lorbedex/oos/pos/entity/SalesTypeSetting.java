package com.lorbedex.oos.pos.entity;

public enum SalesTypeSetting {
	POS_DEFAULT(true),						// either use default (can be changed while selling)
	DEFAULT_IN_HOUSE(true),
	DEFAULT_TAKE_AWAY(true),					//	or fixed value (can NOT be changed while selling)
	
	ALWAYS_IN_HOUSE(false),
	ALWAYS_TAKE_AWAY(false),

	PROMPT(true);							//	or ask seller

	/**
	 * Only ALWAYS_IN_HOUSE and ALWAYS_TAKE_AWAY pass false; every other setting lets the seller
	 * change the value.
	 */
	private SalesTypeSetting(boolean allowsChange) {
		this.allowsChange = allowsChange;
	}

	private boolean	allowsChange;		// set this to true if seller must be allowed to change the value for the running tx
	
	public boolean allowsChange() {
		return allowsChange;
	}
}
