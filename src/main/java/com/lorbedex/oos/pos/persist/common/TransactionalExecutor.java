package com.lorbedex.oos.pos.persist.common;

import java.util.concurrent.Callable;

/**
 * The Interface TransactionalExecutor.
 */
public interface TransactionalExecutor {

    /**
     * Execute.
     * 
     * @param <T>
     *            the generic type
     * @param callback
     *            the callback
     * @return the t
     */
    <T> T execute(Callable<T> callback);

}
