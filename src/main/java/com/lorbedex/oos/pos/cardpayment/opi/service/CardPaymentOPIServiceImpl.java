/*
 * Turns each public operation into one terminal request, sends it through a connector it creates
 * itself, and checks the result of the reply. Every operation asks the workstation provider for
 * the current workstation on each call and throws TerminalNotConnectedException when there is
 * none, so the provider can change workstations between calls. Output listeners are passed
 * straight to the connector. Payment is the only operation that recovers from a logged-out
 * terminal: it runs refund(), which sends the Login service request, and then repeats the payment
 * request.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Workstation;
import com.lorbedex.oos.pos.cardpayment.opi.service.request.AbortPaymentRequest;
import com.lorbedex.oos.pos.cardpayment.opi.service.request.CardPaymentRequest;
import com.lorbedex.oos.pos.cardpayment.opi.service.request.ServiceRequest;

import javax.inject.Singleton;

import org.joda.money.Money;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates TerminalMessage instances and sends them over connector.
 */
@Singleton
public class CardPaymentOPIServiceImpl implements CardPaymentOPIService {
    protected Logger log = LoggerFactory.getLogger(CardPaymentOPIServiceImpl.class);

    private CardPaymentWorkstationProvider workstationProvider;
    private CardPaymentOPIConnector connector;

    public CardPaymentOPIServiceImpl(CardPaymentWorkstationProvider workstationProvider) {
        this.workstationProvider = workstationProvider;
        // The connector is created here rather than injected, so every listener added through this
        // service is registered on this instance's own connector.
        this.connector = new CardPaymentOPIConnector();
    }

    @Override
    public TerminalMessage authorize() throws AuthException, TerminalCommunicationException, TerminalNotConnectedException {
        Workstation workstation = workstationProvider.getWorkstation();
        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }
        // Sends a Logoff service request; any result other than Success becomes AuthException, so
        // callers only ever receive a successful reply.
        TerminalMessage response = connector.execute(workstation, new ServiceRequest(TerminalMessage.TypeValue.Logoff));
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }

    @Override
    public TerminalMessage reverse() throws AuthException, TerminalCommunicationException, TerminalNotConnectedException {
        Workstation workstation = workstationProvider.getWorkstation();
        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }
        // Sends a Diagnosis service request and applies the same Success check as authorize().
        TerminalMessage response = connector.execute(workstation, new ServiceRequest(TerminalMessage.TypeValue.Diagnosis));
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }

    @Override
    public TerminalMessage refund() throws AuthException, TerminalCommunicationException, TerminalNotConnectedException {
        Workstation workstation = workstationProvider.getWorkstation();
        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }
        // Logs the workstation's terminal id before the Login request; pay() also comes through
        // here when it logs in automatically.
        log.info("workstationProvider.workstation(): " + workstation.getTerminalId());
        TerminalMessage response = connector.execute(workstation, new ServiceRequest(TerminalMessage.TypeValue.Login));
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
    public TerminalMessage pay(Money amount) throws CardPaymentException, TerminalCommunicationException, TerminalNotConnectedException {
        Workstation workstation = workstationProvider.getWorkstation();
        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }
        TerminalMessage response;
        // Repeats the payment request for as long as the terminal answers Loggedout and the login
        // that follows succeeds.
        do {
            response = connector.execute(workstation, new CardPaymentRequest(amount));
            // A null reply counts as a failed payment instead of reaching the result check below.
            if (response == null) {
                throw new CardPaymentException("no result");
            }
            // Example: the first attempt returns Loggedout, refund() logs in with Success,
            // continue goes to the loop condition, and the same amount is sent again.
            if (response.getResult() == TerminalMessage.Result.Loggedout) {
                try {
                    // retry after auto-login
                    this.refund();
                    continue;
                } catch (AuthException e) {
                    log.info("cardPayment: auto-login failed", e);
                    // Leaving the loop with the Loggedout reply still in response makes the check
                    // below throw CardPaymentException carrying Loggedout.
                    break;
                }
            } else {
                break;
            }
        } while (true);
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new CardPaymentException(response.getResult());
        }
        return response;
    }

    @Override
    public void abort() throws TerminalCommunicationException, TerminalNotConnectedException {
        Workstation ws = workstationProvider.getWorkstation();
        if (ws == null) {
            throw new TerminalNotConnectedException("bad config");
        }
        // The abort reply is not inspected, so only communication and connection exceptions reach
        // the caller.
        connector.execute(ws, new AbortPaymentRequest());
    }

    @Override
    public void removeOutputListener(TerminalOutputListener listener) {
        // Null is rejected with an unchecked exception before the connector is touched;
        // addOutputListener has no such check.
        if (listener == null) {
            throw new RuntimeException("TerminalOutputListener must not be null!");
        }
        connector.removeListener(listener);
    }

    @Override
    public TerminalMessage settle() throws AuthException, TerminalCommunicationException, TerminalNotConnectedException {
        Workstation workstation = workstationProvider.getWorkstation();
        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }
        // Sends ReconciliationWithClosure; a failed settlement is reported as AuthException, like
        // the other service requests.
        TerminalMessage response = connector.execute(workstation, new ServiceRequest(TerminalMessage.TypeValue.ReconciliationWithClosure));
        if (response.getResult() != TerminalMessage.Result.Success) {
            throw new AuthException();
        }
        return response;
    }
}
