/*
 * Unchecked exception offering the four usual RuntimeException constructors, so methods can throw
 * it without declaring it and callers need not catch it.
 */
package com.lorbedex.oos.common;

public class TechnicalException extends RuntimeException {

	private static final long serialVersionUID = 2394871612239960668L;

	public TechnicalException() {
		super();
	}
	
	public TechnicalException(String message) {
		super(message);
	}
	
	public TechnicalException(Throwable cause) {
		super(cause);
	}
	
	public TechnicalException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
