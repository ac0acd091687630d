package com.lorbedex.oos.pos.app.base;

import org.acra.ACRA;

/**
 * Marks a crash report that the user asked for from the "report error" menu item, so it can be
 * told apart from a real crash.
 */
public class UserErrorReportException extends Exception {

    public UserErrorReportException(String message) {
        super(message);
    }

    /**
     * Sends a report through ACRA, which asks the user for a comment as configured in
     * PosApplication.
     */
    public static void report() {
        ACRA.getErrorReporter().handleException(new UserErrorReportException("error report requested by user"));
    }
}
