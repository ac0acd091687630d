/*
 * Holds the listeners that a connector notifies with terminal output; the add and remove methods
 * are package-private.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService.TerminalOutputListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCardPaymentOPIConnector {

	List<TerminalOutputListener> listeners = new ArrayList<TerminalOutputListener>();

	void addListener(final TerminalOutputListener outputListener) {
		// The contains check keeps each listener in the list only once, so it receives each output
		// once.
		if (!this.listeners.contains(outputListener)) {
			this.listeners.add(outputListener);
		}
	}

	void removeListener(final TerminalOutputListener outputListener) {
		this.listeners.remove(outputListener);
	}
}
