/*
 * Checked exception for TSE failures, optionally wrapping the exception that caused them.
 */
package com.lorbedex.oos.pos.business.fiscal;

public class TseException extends Exception {

    public TseException(String message) {
        super(message);
    }

    public TseException(String message, Exception e) {
        super(message, e);
    }

}
