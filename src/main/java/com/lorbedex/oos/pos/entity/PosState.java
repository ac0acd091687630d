/*
 * Lifecycle states of the POS, kept in PosControlData.posState, from OPENING through CLOSED to
 * LOCKED.
 */
package com.lorbedex.oos.pos.entity;

public enum PosState {
    OPENING,
    OPEN,
    CLOSE_PREPARING,
    CLOSING,
    CLOSED,
    LOCKED;
}
