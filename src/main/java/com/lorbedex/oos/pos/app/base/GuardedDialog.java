/*
 * Dialog that disables the back button: pressing it logs a warning instead of cancelling the
 * dialog.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Dialog;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardedDialog extends Dialog {

    protected Logger logger;



    public GuardedDialog(Context context) {

        super(context);

        // The logger is named after the runtime class, so subclasses log under their own name.
        logger = LoggerFactory.getLogger(getClass());
    }



    @Override
    public void onBackPressed() {

        logger.warn("Back button pressed but ignored");
    }
}
