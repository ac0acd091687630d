/*
 * Holds the integer resource ids that AboutUtil resolves into the about dialog's title and HTML
 * message.
 */
package com.lorbedex.oos.android;

public abstract class R$string {

	public static final int aboutTitle = 2131558884;
	public static final int aboutMessage = 2131558885;

}
