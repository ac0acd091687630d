package com.lorbedex.oos.pos.entity;

/**
 * Enum of all possible void types.
 *
 */
public enum VoidType {

    /**
     * Enumeration value for void in post billing.
     */
    POST_BILLING,

    /**
     * Enumeration value for void total.
     */
    TOTAL,

    /**
     * Enumeration value for void line.
     */
    LINE,

    /**
     * Enumeration value for void by amount change.
     */
    AMOUNT_CHANGE,

    /**
     * Enumeration value for void by sales type change.
     */
    SALES_TYPE_CHANGE,

    /**
     * Enumeration value for void line for product exchange.
     */
    PRODUCT_EXCHANGE,

    /**
     * Enumeration value for void by note change.
     */
    NOTE_CHANGE,

    /**
     * Enumeration value for void by bill split.
     */
    BILL_SPLIT
}
