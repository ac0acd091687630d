package com.lorbedex.oos.pos.app.base;

/**
 * Receives the outcome of a PosAsyncTask: onSuccess with the task's result, or onError with the
 * exception that made it fail.
 */
public interface TaskListener<T> {

    void onSuccess(T result);

    void onError(Exception e);
}
