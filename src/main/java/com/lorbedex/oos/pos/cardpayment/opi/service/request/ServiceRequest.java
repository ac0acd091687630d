package com.lorbedex.oos.pos.cardpayment.opi.service.request;

import com.lorbedex.oos.pos.cardpayment.opi.service.TerminalMessage;

/**
 * An OPI ServiceRequest (Login, Logoff, Diagnosis, ReconciliationWithClosure) with a new request id.
 */
public class ServiceRequest extends TerminalMessage {

    public ServiceRequest(TypeValue typeValue) {
        setType(Type.ServiceRequest);
        setTypeValue(typeValue);
        setRequestId(nextRequestId());
    }
}
