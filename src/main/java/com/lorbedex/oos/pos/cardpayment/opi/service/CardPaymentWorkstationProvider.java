package com.lorbedex.oos.pos.cardpayment.opi.service;

import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Workstation;

/**
 * Provides the workstation used for card terminal requests.
 */
public interface CardPaymentWorkstationProvider {
    /**
     * May return null. The service treats null as an unconfigured terminal and throws
     * TerminalNotConnectedException.
     */
    Workstation getWorkstation();
}
