/*
 * Checked exception whose three constructors only forward a message, a cause, or both to
 * Exception, adding no state of its own.
 */
package com.lorbedex.oos.pos.business.engine;

public class IllegalPosOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalPosOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public IllegalPosOperationException(String message) {
		super(message);
	}

	public IllegalPosOperationException(Throwable cause) {
		super(cause);
	}

}
