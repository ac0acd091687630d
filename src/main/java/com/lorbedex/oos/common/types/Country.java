package com.lorbedex.oos.common.types;

/**
 * Declaration order fixes ordinal() and the natural ordering: AT, CH, DE.
 */
public enum Country {
    AT, // Austria
    CH, // Switzerland
    DE  // Germany
}
