package com.lorbedex.oos.pos.business.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the HostConfiguration of the back office portal.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Portal {
}
