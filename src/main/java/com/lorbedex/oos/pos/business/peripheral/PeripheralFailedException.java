/*
 * Checked exception signalling that a peripheral operation failed, carrying a message and
 * optionally the underlying cause.
 */
package com.lorbedex.oos.pos.business.peripheral;

public class PeripheralFailedException extends Exception {
	private static final long serialVersionUID = -6738743903060249071L;

	public PeripheralFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public PeripheralFailedException(String message) {
		super(message);
	}

}
