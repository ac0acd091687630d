/*
 * Checked exception that only wraps a cause; every instance records Reason NESTED.
 */
package com.lorbedex.oos.comm.common;

public class DeviceConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public static enum Reason {
		NESTED, OTHER
	}

	private final Reason reason = Reason.NESTED;

	public DeviceConfigurationException(Throwable cause) {
		super(cause);
	}
}
