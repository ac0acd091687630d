package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.common.TechnicalException;

/**
 *  Custom Exception that is thrown from the data access persistence layer to Client.
 */
public class DataAccessException extends TechnicalException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 874438024735867092L;

    /**
     * Instantiates a new data access exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public DataAccessException(String message, Throwable cause) {
        // The DAO implementations throw this without declaring it, so it is unchecked; the cause
        // keeps the original SQLException.
        super(message, cause);
    }

    /**
     * Instantiates a new data access exception.
     *
     * @param message the message
     */
    public DataAccessException(String message) {
        super(message);
    }

    /**
     * Instantiates a new data access exception.
     *
     * @param cause the cause
     */
    public DataAccessException(Throwable cause) {
        super(cause);
    }
    
}
