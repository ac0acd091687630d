/*
 * Recovery status kept in PosControlData: recovery is either still needed or done.
 */
package com.lorbedex.oos.pos.entity;

public enum EmergencyState {
    NEEDS_RECOVERY,
    RECOVERED;
}
