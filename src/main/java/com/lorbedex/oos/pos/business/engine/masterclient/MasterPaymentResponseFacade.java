/*
 * Reply to a payment request: booked lines, header and footer in transfer form, terminal receipts,
 * start and end signatures and an e-bill link, plus fields for an exception and error text.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;

import java.util.ArrayList;

public class MasterPaymentResponseFacade {
    public ArrayList<TransactionLineTransferFacade> bookedLines;
    public TransactionHeaderTransferFacade bookedHeader;
    public TransactionFooterTransferFacade bookedFooter;
    public PayterminalReceipts payterminalReceipts;
    public TseSignatureTransferFacade bookedStartSignature;
    public TseSignatureTransferFacade bookedEndSignature;
    public String eBillUrl;
    public Exception ex;
    public String error;
}
