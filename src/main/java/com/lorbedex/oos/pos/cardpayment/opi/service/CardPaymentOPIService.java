/*
 * Declares the card payment operations that return a TerminalMessage (pay, authorize, refund,
 * reverse and settle), along with abort, the exceptions these throw and a listener for terminal
 * output. The constructors of the communication and connection exceptions are package-private, so
 * only code in this package creates them.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import org.joda.money.Money;

public interface CardPaymentOPIService {

	/**
	 * Carries the terminal result of a declined payment; when built from a plain message, the
	 * result stays null.
	 */
	class CardPaymentException extends Exception {
		TerminalMessage.Result result;

		public CardPaymentException(final TerminalMessage.Result result) {
			super("result=" + result);
			this.result = result;
		}

		public TerminalMessage.Result getResult() {
			return this.result;
		}

		public CardPaymentException(final String s) {
			super(s);
		}
	}

	/**
	 * Has no message or fields of its own.
	 */
	class AuthException extends Exception {
	}

	class TerminalCommunicationException extends Exception {
		TerminalCommunicationException(final String message) {
			super(message);
		}
	}

	class TerminalNotConnectedException extends Exception {
		TerminalNotConnectedException(final String message) {
			super(message);
		}

		TerminalNotConnectedException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * The connector calls one of these methods on every registered listener for each output
	 * target, passing the output's lines.
	 */
	interface TerminalOutputListener {

		void onCashierDisplay(String[] lines);

		void onReceiptPrinter(String[] lines);

		void onPrinter(String[] lines);
	}

	TerminalMessage authorize()
            throws AuthException, TerminalCommunicationException,
            TerminalNotConnectedException;

	TerminalMessage reverse()
            throws AuthException, TerminalCommunicationException,
            TerminalNotConnectedException;

	TerminalMessage refund()
            throws AuthException, TerminalCommunicationException,
            TerminalNotConnectedException;

	void addOutputListener(TerminalOutputListener listener);

	/**
	 * @param amount
	 *             the amount to pay
	 * @return the terminal response
	 * @throws CardPaymentException
	 *             if the payment is declined
	 * @throws TerminalCommunicationException
	 *             when the communication to the payment terminal fails or
	 *             the responded message has no result
	 * @throws TerminalNotConnectedException
	 *             if no valid configuration exists
	 */
	TerminalMessage pay(Money amount)
            throws CardPaymentException, TerminalCommunicationException,
            TerminalNotConnectedException;

	void abort()
            throws TerminalCommunicationException,
            TerminalNotConnectedException;

	void removeOutputListener(TerminalOutputListener listener);

	TerminalMessage settle()
            throws AuthException, TerminalCommunicationException,
            TerminalNotConnectedException;

}
