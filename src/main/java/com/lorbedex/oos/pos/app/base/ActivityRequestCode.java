package com.lorbedex.oos.pos.app.base;

/**
 * Applications internal request codes for onActivityResult(...)
 */
public enum ActivityRequestCode {

    COMBO_SALE,
    PAYMENT,
    PAIRING,
    OPEN_POS,
    SEARCH;

    /**
     * The code is the ordinal, so reordering the constants changes every request code.
     */
    public int getRequestCode() {
        return ordinal();
    }
}
