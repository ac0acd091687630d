package com.lorbedex.oos.pos.persist.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier for the bindings (ConnectionSource, TransactionalExecutor) of the ops database (configuration and master data).
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface OpsDatabase {
}
