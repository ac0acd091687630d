/*
 * Checked exception whose Reason says why an opening step failed. A message alone gives OTHER, and
 * a message with an explicit reason uses that reason.
 */
package com.lorbedex.oos.comm.common;

public class PosOpeningException extends Exception {

	private static final long serialVersionUID = 1L;

	public static enum Reason {
		PIN_REQUIRED_AND_INVALID,

		PORTAL_STATE_MUST_BE_SWITCHED_TO_OPENING,
		PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED,
		ILLEGAL_PORTAL_STATE,

		STILL_CLOSING,

		FORBIDDEN,

		NESTED, OTHER
	}

	private final Reason reason;

	/**
	 * Every constructor that takes a cause sets NESTED, even when a message is also given.
	 */
	public PosOpeningException(String message, Throwable cause) {
		super(message, cause);
		reason = Reason.NESTED;
	}

	public Reason getReason() {
		return reason;
	}

	public PosOpeningException(String message) {
		super(message);
		reason = Reason.OTHER;
	}

	public PosOpeningException(String message, Reason reason) {
		super(message);
		this.reason = reason;
	}

	public PosOpeningException(Throwable cause) {
		super(cause);
		reason = Reason.NESTED;
	}

}
