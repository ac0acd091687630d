/*
 * Checked exception tagged with a Reason. The reason-only constructor sets no message or cause,
 * while wrapping a cause sets NESTED.
 */
package com.lorbedex.oos.comm.common;

public class PairingException extends Exception {

	private static final long serialVersionUID = 1L;

	public static enum Reason {
		MISSING_PAIRING_KEY, INVALID_PAIRING_KEY, NESTED, OTHER
	}

	private final Reason reason;

	public PairingException(Reason reason) {
		this.reason = reason;
	}

	public PairingException(Throwable cause) {
		super(cause);
		reason = Reason.NESTED;
	}

}
