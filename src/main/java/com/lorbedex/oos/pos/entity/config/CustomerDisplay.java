package com.lorbedex.oos.pos.entity.config;

/**
 * Configuration data for customer display screen.
 */
public class CustomerDisplay {
    public final String posAuth;

    /**
     * Brief header shown on customer display.
     */
    public final String header;
    /**
     * Footer part shown on customer display.
     */
    public final String footer;
    /**
     * Optional payment provider id for card payment terminals.
     */
    public final String cardPaymentProviderId;

    public CustomerDisplay(String posAuth, String header, String footer, String cardPaymentProviderId) {
        this.posAuth = posAuth;
        this.header = header;
        this.footer = footer;
        this.cardPaymentProviderId = cardPaymentProviderId;
    }
}
