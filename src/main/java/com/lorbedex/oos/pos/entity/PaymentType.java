package com.lorbedex.oos.pos.entity;

/**
 * Renaming a constant changes its name() and any text stored by it.
 */
public enum PaymentType {
    CASH,
    CC,  // Credit card
    DC,  // Debit card
    ONLINE,
    SUMUP, // Payment by SumUp Integration
    PAYTERMINAL,
    INVOICE,
    MISC;
}
