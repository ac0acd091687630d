/*
 * Checked exception wrapping a cause, with or without its own message. Both constructors leave the
 * reason at NESTED, so OTHER is never set here.
 */
package com.lorbedex.oos.comm.common;

public class PortalOperationException extends Exception {

	private static final long serialVersionUID = -1877052134441511587L;

	public enum Reason {
		NESTED, OTHER
	}

	private final Reason reason = Reason.NESTED;

	public PortalOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public PortalOperationException(Throwable cause) {
		super(cause);
	}

}
