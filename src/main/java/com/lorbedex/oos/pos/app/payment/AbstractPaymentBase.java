/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lorbedex.oos.pos.app.payment;

public abstract class AbstractPaymentBase {
}
