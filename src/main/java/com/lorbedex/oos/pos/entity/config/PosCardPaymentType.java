package com.lorbedex.oos.pos.entity.config;

/**
 * Type of payment process for card payment.
 */
public enum PosCardPaymentType {
    None,
    Manual,
    SumUp,
    OPI,
    SPayment,
}
