/*
 * TechnicalException subtype built from a message, optionally with a cause, and adding no state of
 * its own.
 */
package com.lorbedex.oos.comm.common;

import com.lorbedex.oos.common.TechnicalException;

public class UnmarshalException extends TechnicalException {

	private static final long serialVersionUID = 2393491455416562711L;

	public UnmarshalException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnmarshalException(String message) {
		super(message);
	}

}
