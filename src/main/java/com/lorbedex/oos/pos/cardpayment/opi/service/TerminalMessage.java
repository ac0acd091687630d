/*
 * Holds the data of one terminal message and is filled through setters by whatever code builds or
 * reads it. Most fields start empty; encoding defaults to utf-8, sequenceId to 1, and requestId
 * stays 0 until it is set. A counter shared by the whole process supplies request ids, and
 * getOpiId joins the authorisation and terminal fields into a single identifier string once those
 * parts are present.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Output;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.PrivateData;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Tender;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Terminal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message sent to or received from the card terminal, containing all information
 * for an OPI message.
 */
public class TerminalMessage {
    public enum Result {
        Aborted,
        Busy,
        CommunicationError,
        DeviceUnavailable,
        Event,
        Failure,
        FormatError,
        Loggedout,
        MissingMandatoryData,
        ParsingError,
        PartialFailure,
        Success,
        TimedOut,
        Unknown,
        UnknownCard,
        ValidationError
    }
    public enum Type {
        ServiceRequest,
        DeviceRequest,
        CardServiceRequest,
        ServiceResponse,
        DeviceResponse,
        CardServiceResponse
    }
    public enum TypeValue {
        Login,
        Logoff,
        CardPayment,
        Output,
        PaymentRefund,
        AbortRequest,
        Diagnosis,
        ReconciliationWithClosure
    }

    /**
     * Shared by all messages in the JVM; incrementAndGet keeps ids unique across threads, starts
     * at 1, and wraps to negative values after Integer.MAX_VALUE.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger();
    protected static int nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    private String[] sellerReceipt;
    private String[] customerReceipt;
    private Type type;
    private String workstationId;

    public void setSellerReceipt(String[] sellerReceipt) {
        this.sellerReceipt = sellerReceipt;
    }

    public void setCustomerReceipt(String[] customerReceipt) {
        this.customerReceipt = customerReceipt;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setTypeValue(TypeValue typeValue) {
        this.typeValue = typeValue;
    }

    public void setWorkstationId(String workstationId) {
        this.workstationId = workstationId;
    }

    public String getApplicationSender() {
        return applicationSender;
    }

    public String getEncoding() {
        return encoding;
    }

    public Output getOutput() {
        return output;
    }

    public String getOpiId() {
        // If the terminal, the tender or its authorisation is missing, the id is null rather than
        // a partial string.
        if ( terminal != null && tender != null && tender.getAuthorisation() != null ) {
            // Joins six fields after the OPI prefix with colons, in this order: card circuit,
            // merchant, terminal id, STAN, receipt number, PAN; String.format writes a null field
            // as the text null.
            return String.format("OPI:%s:%s:%s:%s:%s:%s",
                    tender.getAuthorisation().getCardCircuit(), tender.getAuthorisation().getMerchant(),
                    terminal.getTerminalId(), terminal.getStan(),
                    tender.getAuthorisation().getReceiptNumber(), tender.getAuthorisation().getCardPAN());
        }
        return null;
    }

    public PrivateData getPrivateData() {
        return privateData;
    }

    public int getRequestId() {
        return requestId;
    }

    public Result getResult() {
        return result;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public Tender getTender() {
        return tender;
    }

    /**
     * Returns the separate terminalId field, not the id inside the Terminal object that getOpiId
     * uses; the two are set independently.
     */
    public String getTerminalId() {
        return terminalId;
    }

    public String[] getSellerReceipt() {
        return sellerReceipt;
    }

    public String[] getCustomerReceipt() {
        return customerReceipt;
    }

    public Type getType() {
        return type;
    }

    public TypeValue getTypeValue() {
        return typeValue;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    private Tender tender;
    private Terminal terminal;

    private String terminalId;
    private String applicationSender;
    private String encoding = "utf-8";
    /**
     * Stays null until a reply sets it, so callers that compare against Success treat an unset
     * result as a failure.
     */
    private Result result = null;
    private int sequenceId = 1;
    private int requestId;
    private TypeValue typeValue;
    private PrivateData privateData = null;
    private Output output = null;


    public void setApplicationSender(String applicationSender) {
        this.applicationSender = applicationSender;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    public void setPrivateData(PrivateData privateData) {
        this.privateData = privateData;
    }

    @Override
    public String toString() {
        // Receipts and encoding are left out of the text; nested objects are printed through their
        // own toString.
        return String.format("TerminalMessage{" +
                        "applicationSender=%s, privateData=%s, result=%s, requestId=%d, type=%s, typeValue=%s, sequenceId=%d, tender=%s, terminal=%s, terminalId=%s, workstationId=%s, output=%s}",
                applicationSender, privateData, result, requestId, type, typeValue, sequenceId, tender, terminal, terminalId, workstationId, output);
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setTender(Tender tender) {
        this.tender = tender;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

}
