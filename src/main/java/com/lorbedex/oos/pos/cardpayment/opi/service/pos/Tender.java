package com.lorbedex.oos.pos.cardpayment.opi.service.pos;

/**
 * The Tender element of a card payment response. Only its authorisation is kept.
 */
public class Tender {
    private Authorisation authorisation;

    public Authorisation getAuthorisation() {
        return authorisation;
    }

    public void setAuthorisation(Authorisation authorisation) {
        this.authorisation = authorisation;
    }

    @Override
    public String toString() {
        return String.format("Tender{authorisation=%s}", authorisation);
    }
}
