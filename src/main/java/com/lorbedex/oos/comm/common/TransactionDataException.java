/*
 * Checked exception wrapping a cause, with or without a message. getReason always returns NESTED,
 * because the final field is fixed at declaration.
 */
package com.lorbedex.oos.comm.common;

public class TransactionDataException extends Exception {

	private static final long serialVersionUID = -1877052139111511587L;

	public static enum Reason {
		NESTED, OTHER
	}

	private final Reason reason = Reason.NESTED;

	public TransactionDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public Reason getReason() {
		return reason;
	}

	public TransactionDataException(Throwable cause) {
		super(cause);
	}
}
