/*
 * Kinds of discount; Discount.getDiscountFactor computes only PERCENTAGE and ABSOLUTE_AMOUNT.
 */
package com.lorbedex.oos.pos.entity;

public enum DiscountType {
    PERCENTAGE,
    ABSOLUTE_AMOUNT,
    LOYALTY_UNIT,
    LOYALTY_MULTIPLIER;
}
