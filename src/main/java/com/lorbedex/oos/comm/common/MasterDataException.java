/*
 * Checked exception with a Reason that callers read through getReason. The message-only
 * constructor sets OTHER and the cause constructor sets NESTED.
 */
package com.lorbedex.oos.comm.common;

public class MasterDataException extends Exception {

	private static final long serialVersionUID = -1060975424806749324L;

	public static enum Reason {
		PLU_DOES_NOT_EXIST,
		PLU_WITHOUT_PRODUCT,
		INSUFFICIENT_TAX_DATA,
		NESTED,
		OTHER
	}

	private final Reason reason;

	public MasterDataException(String message) {
		super(message);
		reason = Reason.OTHER;
	}

	public Reason getReason() {
		return reason;
	}

	/**
	 * Uses the given reason, and passes the string on as the exception message.
	 */
	public MasterDataException(Reason reason, String pluDoesNotExist) {
		super(pluDoesNotExist);
		this.reason = reason;
	}

	public MasterDataException(Throwable cause) {
		super(cause);
		reason = Reason.NESTED;
	}
}
