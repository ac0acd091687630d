/*
 * Checked exception whose Reason says why a closing step failed. A message alone gives OTHER, and
 * a cause alone gives NESTED.
 */
package com.lorbedex.oos.comm.common;

public class PosClosingException extends Exception {

	private static final long serialVersionUID = -4426155867777363404L;

	public static enum Reason {
		PENDING_TX,

		TSE_UNSIGNED_TRANSACTIONS,

		UNSENT_TRANSACTIONS,

		PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED,

		ILLEGAL_PORTAL_STATE,

		FORBIDDEN,

		NESTED, OTHER
	}

	private final Reason reason;

	public PosClosingException(String message) {
		super(message);
		reason = Reason.OTHER;
	}

	public Reason getReason() {
		return reason;
	}

	public PosClosingException(Throwable cause) {
		super(cause);
		reason = Reason.NESTED;
	}

	public PosClosingException(Reason reason) {
		// The message is the constant's name, so PENDING_TX gives "PENDING_TX"; a null reason
		// gives "null".
		super(reason + "");
		this.reason = reason;
	}

}
