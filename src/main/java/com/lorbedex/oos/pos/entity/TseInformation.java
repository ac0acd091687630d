package com.lorbedex.oos.pos.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * This class simply captures TSE (Technical Security Equipment) information we may need to do business with it.
 */
public class TseInformation {

    /**
     * The device serial.
     */
    public String serial;

    /**
     * The public key that can be used to check the tse signature on transactions.
     */
    public String pubkey;

    /**
     * Certificate of the TSE.
     */
    public String certificate;

    /**
     * TSE device identification.
     */
    public String description;

    /**
     * Version information with this TSE used.
     */
    public String version;

    /**
     * When the device was first initialized.
     */
    public Date initializedAt;

    /**
     * Certificate Expiration.
     */
    public Date certificateExpires;

    /**
     * Zeigt an, ob eine TSE nur zu Entwicklungs- und Testzwecken verwendet werden darf.
     */
    public Boolean isDevelopment;

    /**
     * Current state of the TSE.
     */
    public TseState state;

    /**
     * Additional status information received from the TSE.
     */
    public String stateDetail;

    /**
     * This is the last known local time when any communication with the TSE happened.
     */
    public Date lastSeenAt;

    /**
     * This is the last client id seen at the TSE.
     */
    public String lastClientId;

    /**
     * This is the last transaction number reported by the TSE.
     */
    public Long lastTxNo;

    /**
     * This is the last signature counter reported by the TSE.
     */
    public Long lastSigNo;

    /**
     * Free storage at the TSE.
     */
    public BigDecimal lastStorageFree;

    /**
     * Number of signatures left at the TSE.
     */
    public Long lastSignaturesFree;

    /**
     * When to do the next self test at the TSE.
     */
    public Date lastNextSelfTestIn;

    /**
     * This is the last disablement notice we received from the TSE, if any.
     */
    public String lastDisablementNotice;

    /**
     * Log time format used by the TSE.
     */
    public String logTimeFormat;

    /**
     * The default constructor.
     */
    public TseInformation() {

    }

    /**
     * isDevelopment and logTimeFormat are not included in this output. The pubkey and certificate
     * strings are printed in full, so the result can be long. Null string fields appear as 'null'
     * inside quotes, and null dates, numbers and state appear as a bare null.
     */
    @Override
    public String toString() {
        return "TseInformation{" +
               "serial='" + serial + '\'' +
               ", pubkey='" + pubkey + '\'' +
               ", certificate='" + certificate + '\'' +
               ", description='" + description + '\'' +
               ", version='" + version + '\'' +
               ", initializedAt=" + initializedAt +
               ", certificateExpires=" + certificateExpires +
               ", state=" + state +
               ", stateDetail='" + stateDetail + '\'' +
               ", lastSeenAt=" + lastSeenAt +
               ", lastClientId='" + lastClientId + '\'' +
               ", lastTxNo=" + lastTxNo +
               ", lastSigNo=" + lastSigNo +
               ", lastStorageFree=" + lastStorageFree +
               ", lastSignaturesFree=" + lastSignaturesFree +
               ", lastNextSelfTestIn=" + lastNextSelfTestIn +
               ", lastDisablementNotice='" + lastDisablementNotice + '\'' +
               '}';
    }


    /**
     * Possible states the TSE can have.
     */
    public enum TseState {
        /**
         * The constant names are mixed case, so valueOf lookups must match this exact spelling,
         * for example "Ok", not "OK". Unknown is first and therefore has ordinal 0.
         */
        Unknown,
        Ok,
        Busy,
        Error,
        NeedsInitialization,
        Defect,
        Decommissioned,
        Expired
    }
}
