/*
 * Printable that carries a fixed text string and returns it unchanged through getText.
 */
package com.lorbedex.oos.pos.business.peripheral;

public class PlainPrintable implements Printable {
	String text;

	public PlainPrintable(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
