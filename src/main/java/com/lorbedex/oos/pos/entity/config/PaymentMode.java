package com.lorbedex.oos.pos.entity.config;

/**
 * Payment mode configuration enum.
 *
 * Naming defines:
 * cash | card | invoice [+ exact ]?
 */
public enum PaymentMode {
    /**
     * Regular cash payments.
     */
    Detailed,

    /**
     * Directly after any subtotal or in direct interaction mode, without lookup for any delay.
     */
    ImmediateCash,

    /**
     * Cash payment with the transaction total as the default suggestion for received amount.
     */
    Exact,

    DetailedAndImmediateCash,
    DetailedAndExact,

    /**
     * No cash at all, just card payments with the transaction total as the default suggestion for amount.
     */
    CardOnly,
    /**
     * Detailed cash or card payments.
     */
    DetailedAndCard,
    ;

    public static PaymentMode valueOfSafe(String v, PaymentMode onError){
        try {
            return valueOf(v);
        } catch (Exception e) {
            return onError;
        }
    }
}
