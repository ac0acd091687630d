package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class storing a TSE (TechnischeSicherheitsEinrichtung) signature for a transaction.
 */
@DatabaseTable(tableName = "tse_signature")
public class TseSignature {

    /**
     * SonstigerVorgang.
     */
    public static final String PROCESSTYPE_OTHER = "SonstigerVorgang";
    /**
     * Empty process type for transaction starts.
     */
    public static final String PROCESSTYPE_STARTTX = "";
    /**
     * Kassenbeleg-V1.
     */
    public static final String PROCESSTYPE_ENDTX = "Kassenbeleg-V1";
    /**
     * Bestellung-V1.
     */
    public static final String PROCESSTYPE_UPDATETX = "Bestellung-V1";

    /**
     * Just the ID for ORM.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * Requested signature for transaction.
     */
    @DatabaseField(columnName = "txHeaderId", canBeNull = false)
    public Long txHeaderId;

    /**
     * Client ID transmitted to read TSE signature.
     */
    @DatabaseField(canBeNull = false)
    public String clientId;

    /**
     * A serial of the TSE with signature information for.
     */
    @DatabaseField(canBeNull = false)
    public String tseSerial;

    /**
     * Process type with signature information for.
     */
    @DatabaseField
    public String processType;

    /** TSE signature process data. */
    @DatabaseField
    public String processData;

    /**
     * Transaction number with signature information for.
     */
    @DatabaseField(canBeNull = false)
    public long txNum;

    /**
     * Signature algorithm.
     */
    @DatabaseField(canBeNull = false)
    public String sigAlgo;

    /**
     * TSE log time format.
     */
    @DatabaseField(canBeNull = false)
    public String tseLogTimeFormat;

    /**
     * Signature value.
     */
    @DatabaseField(canBeNull = false)
    public String sigValue;

    /**
     * Signature number.
     */
    @DatabaseField(canBeNull = false)
    public long sigNum;

    /**
     * Signature timestamp.
     */
    @DatabaseField(canBeNull = false)
    public String sigTimestamp;

    /**
     * Error information, if we received any related to signing.
     */
    @DatabaseField()
    public String error;

    /** Just creates an empty Entity class for ORM. */
    public TseSignature() {
    }

    /**
     * Prints every column, including the full signature value and process data, which can be long.
     * Null strings appear as 'null' inside quotes, so a missing error cannot be told apart from
     * the text "null". txNum and sigNum are primitive longs, so an unset value prints as 0 rather
     * than null.
     */
    @Override
    public String toString() {
        return "TseSignature{" +
               "id=" + id +
               ", txHeaderId=" + txHeaderId +
               ", clientId='" + clientId + '\'' +
               ", tseSerial='" + tseSerial + '\'' +
               ", processType='" + processType + '\'' +
               ", processData='" + processData + '\'' +
               ", txNum=" + txNum +
               ", sigAlgo='" + sigAlgo + '\'' +
               ", tseLogTimeFormat='" + tseLogTimeFormat + '\'' +
               ", sigValue='" + sigValue + '\'' +
               ", sigNum=" + sigNum +
               ", sigTimestamp='" + sigTimestamp + '\'' +
               ", error='" + error + '\'' +
               '}';
    }
}
