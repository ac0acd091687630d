package com.lorbedex.oos.pos.entity;

/**
 * Enum of all possible transactions POS can generate.
 *
 */
public enum TransactionType {

    /**
     * Belegart für Rechnungen aller Art.
     */
    SALE,

    /**
     * Belegart für Trainingsbons.
     */
    TRAINING,

    /**
     * Belegart für Kassenöffnungen.
     */
    POSOPEN,

    /**
     * Belegart für Kassenabschlüsse.
     */
    POSCLOSE,

    /**
     * Belegart für Treueartikel-Transaktionen (Punkte-Buchungen).
     */
    LOYALTY,

    /**
     * Belegart für Aufladung eines Online-Kontos.
     */
    ONLINEACCOUNTCHARGE,

    /**
     * Transaktionen für Belegtyp Kassenbuch.
     *
     * @deprecated Diese Transaktionsart wird nicht mehr genutzt.
     */
    @Deprecated
    CASHMANAGEMENT,

    /**
     * Anmeldung.
     */
    LOGON,

    /**
     * Abmeldung.
     */
    LOGOFF

}
