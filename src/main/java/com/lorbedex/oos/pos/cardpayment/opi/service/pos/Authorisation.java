/*
 * Holds the authorisation details of a card payment response as four plain strings.
 * OPIXMLAdapter.parse sets them from the CardCircuit, Merchant, ReceiptNumber and CardPAN
 * attributes of an Authorisation element. An attribute that is absent leaves its field null.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service.pos;

/**
 * The Authorisation element inside the Tender of a card payment response.
 */
public class Authorisation {
    private String cardCircuit;
    private String merchant;
    private String receiptNumber;
    private String cardPAN;

    public String getCardCircuit() {
        return cardCircuit;
    }

    public void setCardCircuit(String cardCircuit) {
        this.cardCircuit = cardCircuit;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getCardPAN() {
        return cardPAN;
    }

    public void setCardPAN(String cardPAN) {
        this.cardPAN = cardPAN;
    }

    @Override
    public String toString() {
        // String.format prints a null field as the text "null", so an absent attribute shows up
        // as, e.g., "merchant=null".
        return String.format("Authorisation{cardCircuit=%s, merchant=%s, receiptNumber=%s, cardPAN=%s}",
                cardCircuit, merchant, receiptNumber, cardPAN);
    }
}
