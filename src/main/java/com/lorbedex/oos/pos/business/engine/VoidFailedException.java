/*
 * Checked exception for a failed void, carrying a Reason that callers can branch on.
 */
package com.lorbedex.oos.pos.business.engine;

public class VoidFailedException extends Exception {
    private static final long serialVersionUID = -1060416341274068523L;
	
    private final Reason reason;
    
    public VoidFailedException(Reason reason) {
    	this.reason = reason;    	
    }
    
    public Reason getReason() {
		return reason;
	}
    
	/**
	 * Message-only failures get Reason.OTHER; the reason constructor sets no message.
	 */
	public VoidFailedException(String msg) {
		super(msg);
		this.reason = Reason.OTHER;
	}
	
	public static enum Reason {
		ALREADY_VOIDED, PENDING_TX, NO_BILL, NO_LOYALTY, NESTED, OTHER 
	}
}
