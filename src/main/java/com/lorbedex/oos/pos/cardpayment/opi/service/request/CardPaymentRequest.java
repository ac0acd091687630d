package com.lorbedex.oos.pos.cardpayment.opi.service.request;

import com.lorbedex.oos.pos.cardpayment.opi.service.TerminalMessage;

import org.joda.money.Money;

/**
 * An OPI CardServiceRequest for an amount. A negative amount (a post void) is sent as a
 * PaymentRefund of its absolute value, any other amount as a CardPayment.
 */
public class CardPaymentRequest extends TerminalMessage {

    private final Money amount;

    public CardPaymentRequest(Money amount) {
        setType(Type.CardServiceRequest);
        setTypeValue(amount.isNegative() ? TypeValue.PaymentRefund : TypeValue.CardPayment);
        setRequestId(nextRequestId());
        this.amount = amount.abs();
    }

    /**
     * The amount to send, never negative.
     */
    public Money getAmount() {
        return amount;
    }
}
