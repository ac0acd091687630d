/*
 * Provides the card payment operations on top of the in-memory fake connector by calling its
 * emulation methods directly. The operations map to the same requests as in the real service:
 * authorize runs logoff, reverse runs diagnosis, refund runs login and settle runs reconciliation.
 * Any result other than Success becomes AuthException, or CardPaymentException for payments. No
 * operation looks up a workstation, so none throws TerminalNotConnectedException.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import org.joda.money.Money;

public class FakeCardPaymentOPIServiceImpl implements CardPaymentOPIService {

    private CardPaymentWorkstationProvider workstationProvider;
    private FakeCardPaymentOPIConnector connector;

    public FakeCardPaymentOPIServiceImpl(CardPaymentWorkstationProvider workstationProvider) {
        this.workstationProvider = workstationProvider;
        this.connector = new FakeCardPaymentOPIConnector();
    }

    @Override
    public TerminalMessage authorize() throws AuthException {
        TerminalMessage response = connector.logoff();
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }

    @Override
    public TerminalMessage reverse() throws AuthException {
        TerminalMessage response = connector.diagnosis();
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }

    @Override
    public TerminalMessage refund() throws AuthException {
        TerminalMessage response = connector.login();
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }

    @Override
    public void addOutputListener(TerminalOutputListener listener) {
        connector.addListener(listener);
    }

    @Override
    public TerminalMessage pay(Money amount) throws CardPaymentException {
        // Because the fake connector alternates outcomes, every second non-zero payment throws
        // CardPaymentException with Failure, and a zero amount always does.
        TerminalMessage response = connector.cardPayment(amount);
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new CardPaymentException(response.getResult());
        }
        return response;
    }

    /**
     * There is nothing pending to cancel, because each fake call blocks until its reply has been
     * built.
     */
    @Override
    public void abort() {
        // no-op
    }

    @Override
    public void removeOutputListener(TerminalOutputListener listener) {
        connector.removeListener(listener);
    }

    @Override
    public TerminalMessage settle() throws AuthException {
        TerminalMessage response = connector.reconciliation();
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }

}
