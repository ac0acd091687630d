package com.lorbedex.oos.pos.cardpayment.opi.service.request;

import com.lorbedex.oos.pos.cardpayment.opi.service.TerminalMessage;

/**
 * An OPI CardServiceRequest AbortRequest that cancels the card service request in progress.
 */
public class AbortPaymentRequest extends TerminalMessage {

    public AbortPaymentRequest() {
        setType(Type.CardServiceRequest);
        setTypeValue(TypeValue.AbortRequest);
        setRequestId(nextRequestId());
    }
}
