package com.lorbedex.oos.pos.business.engine;

/**
 * Thrown, whenever a payment should be or has been received which could not be completed.
 */
public class PaymentFailedException extends Exception {
	private static final long serialVersionUID = -1060975424806749324L;

	/**
	 * Pass the cause when wrapping a lower-level failure so its stack trace survives.
	 */
	public PaymentFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaymentFailedException(String message) {
		super(message);
	}

}
