/*
 * A TechnicalException that carries a Reason. Callers can test the reason with isReasonOneOf, or
 * ask isRecoverable whether retrying makes sense. getMessage puts the reason name, and a
 * recoverable marker where it applies, in front of any message held by the superclass.
 */
package com.lorbedex.oos.comm.common;

import com.lorbedex.oos.common.TechnicalException;

public class CommunicationException extends TechnicalException {

	private static final long serialVersionUID = 8255550510903017012L;

	private final Reason reason;

	public static enum Reason {
		DEVICE_OFFLINE {
			@Override
			public boolean isRecoverable() {
				return true;
			}
		},
		HOST_NOT_AVAILABLE {
			@Override
			public boolean isRecoverable() {
				return true;
			}
		},
		SERVICE_NOT_AVAILABLE {
			@Override
			public boolean isRecoverable() {
				return true;
			}
		},
		AUTH_REJECTED,
		FORBIDDEN,
		CONFLICTING_STATE,
		PRECONDITION_FAILED_412,
		PRECONDITION_FAILED_471,
		PRECONDITION_FAILED_472
		;

		/**
		 * This is the default for constants that do not override it. Only DEVICE_OFFLINE,
		 * HOST_NOT_AVAILABLE and SERVICE_NOT_AVAILABLE return true.
		 */
		public boolean isRecoverable() {
			return false;
		}
	}

	public CommunicationException(Reason reason) {
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}

	/**
	 * Enum constants can safely be compared by identity. Called with no arguments, this returns
	 * false.
	 */
	public boolean isReasonOneOf(Reason... reasons) {
		for (Reason _reason : reasons) {
			if (reason == _reason) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getMessage() {
		// Example: HOST_NOT_AVAILABLE with the message "timeout" gives
		// "HOST_NOT_AVAILABLE[recoverable]: timeout". AUTH_REJECTED with a null superclass message
		// gives just "AUTH_REJECTED".
		String msg = reason.name() + (reason.isRecoverable() ? "[recoverable]" : "");
		String nestedMsg = super.getMessage();
		if (nestedMsg != null) {
			msg += (": " + nestedMsg);
		}
		return msg;
	}

	public CommunicationException(String message, Throwable cause, Reason reason) {
		super(message, cause);
		this.reason = reason;
	}

	public CommunicationException(String message, Reason reason) {
		super(message);
		this.reason = reason;
	}

	public CommunicationException(Throwable cause, Reason reason) {
		super(cause);
		this.reason = reason;
	}

}
