/*
 * Enumerates two constants, DEV and PROD, with no further state.
 */
package com.lorbedex.oos.pos.business.config;

public enum Environment {
    DEV,
    PROD
}
