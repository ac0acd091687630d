/*
 * Checked exception that just wraps a cause; every instance records Reason NESTED, and there is no
 * getter for it.
 */
package com.lorbedex.oos.comm.common;

public class PayOnlineException extends Exception {

	private static final long serialVersionUID = -1877052139191511587L;
	public static enum Reason {
		NESTED, OTHER
	}

	private final Reason reason = Reason.NESTED;

	public PayOnlineException(Throwable cause) {
		super(cause);
	}
}
