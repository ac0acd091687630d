package com.lorbedex.oos.pos.cardpayment.opi.service.pos;

/**
 * The Terminal element of a terminal response: the terminal id and the system trace audit number.
 */
public class Terminal {
    private String terminalId;
    private String stan;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    @Override
    public String toString() {
        return String.format("Terminal{terminalId=%s, stan=%s}", terminalId, stan);
    }
}
