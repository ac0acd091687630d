package com.lorbedex.oos.pos.app.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TaskListener for callers that only act on success; a failure is logged and otherwise ignored.
 */
public abstract class SuccessOnlyTaskListener<T> implements TaskListener<T> {

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void onError(Exception e) {
        log.warn("task failed: " + e, e);
    }
}
