/*
 * Builds, but does not show, a dialog for a TSE that no longer responds; the caller must call
 * show() on the result.
 */
package com.lorbedex.oos.pos.comm.fiscal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class TseUtil {

	public static AlertDialog createTseUnresponsiveDialog(Context context, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("TSE reagiert nicht");
	    // The German text advises a device restart first, and asks whether to set the TSE to fault
	    // and keep selling without it.
	    builder.setMessage(
	    		"Bitte versuchen Sie zuerst einen Neustart des Geräts.\n\n" +
		    	"Sie können ohne TSE weiterarbeiten, sind dann jedoch vepflichtet, \"unverzüglich Maßnahmen zu ergreifen\", d.h. zumindest eine verantwortliche Person zu informieren!\n\n" +
		    	"Wollen Sie die TSE jetzt auf \"Störung\" setzen und ohne TSE weiterkassieren...?");
	    // Cancel has no listener, so it only closes the dialog; OK runs the caller's listener,
	    // which decides what confirming does.
	    builder.setNegativeButton(android.R.string.cancel, null);
	    builder.setPositiveButton(android.R.string.ok, listener);
	    return builder.create();
	}
}
