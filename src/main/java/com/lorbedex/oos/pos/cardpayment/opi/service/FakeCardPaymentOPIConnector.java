/*
 * Emulates a card terminal in memory. Each request method shows text to the listeners, waits a
 * fixed time to imitate the device, and returns a TerminalMessage it builds itself. Listener
 * output is always delivered on a thread pool, so it can reach listeners after the method that
 * produced it has returned, and in a different order from the calls. One mutable action field
 * carries state between calls: a successful card payment sets it to Error and a failed one sets it
 * back, while login and logoff reset it to Success. The fake service calls these package-private
 * methods directly rather than passing request objects.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Authorisation;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Output;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Tender;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Terminal;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.money.Money;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FakeCardPaymentOPIConnector extends AbstractCardPaymentOPIConnector {

    private static final Logger log = LoggerFactory.getLogger(FakeCardPaymentOPIConnector.class);

    /**
     * Outcome of the next card payment; its name is also shown on the display before login, logoff
     * and payment.
     */
    private enum FakeAction {
        Success,
        Error
    }

    /**
     * Starts at Success, so the first non-zero payment succeeds.
     */
    private FakeAction action = FakeAction.Success;

    private ExecutorService executor = Executors.newCachedThreadPool();

    private void showOutput(String[] lines, final Output.DeviceTarget device) {
        // always reply asynchronously
        final String[] output = lines;
        // Each call submits its own task, so two calls in a row can run on two threads at once and
        // their lines can reach listeners in either order.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for ( CardPaymentOPIService.TerminalOutputListener listener : listeners ) {
                    // The device target decides which listener callback receives the lines; any
                    // other target is skipped for every listener.
                    switch (device) {
                        case CashierDisplay:
                            log.info(String.format("Terminal display Output: %s", Arrays.toString(output)));
                            listener.onCashierDisplay(output);
                            break;
                        case Printer:
                            log.info(String.format("Terminal printer Output: %s", Arrays.toString(output)));
                            listener.onPrinter(output);
                            break;
                        case PrinterReceipt:
                            log.info(String.format("Terminal receipt printer Output: %s", Arrays.toString(output)));
                            listener.onReceiptPrinter(output);
                            break;
                        default:
                            // ignore
                            break;
                    }
                }
            }
        });
    }

    private void pause() {
        try {
            // A fixed 3000 ms delay that imitates the terminal working; an interrupt ends the wait
            // early and is only logged.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            log.error("Failed to sleep thread", e);
        }
    }

    private void sleepSeconds(float t) {
        try {
            // Seconds are turned into milliseconds by truncation: 0.75 gives 750 ms and 4 gives
            // 4000 ms.
            long s = (long) (t * 1000);
            Thread.sleep(s);
        } catch (InterruptedException e) {
            log.error("Failed to sleep thread", e);
        }
    }

    TerminalMessage cardPayment(Money amount) {
        showOutput(new String[]{"Do card payment ", "-> "+action.name(), "in 3s"}, Output.DeviceTarget.CashierDisplay);
        pause();
        TerminalMessage response = new TerminalMessage();
        // A zero amount is refused before the toggle is read, so it leaves the toggle unchanged
        // and takes about 3 s plus 4 s.
        if (amount.isZero()) {
            showOutput(new String[]{"Cannot pay " + amount +  " with terminal"}, Output.DeviceTarget.CashierDisplay);
            response.setResult(TerminalMessage.Result.Failure);
            sleepSeconds(4);
            return response;
        } else switch (action) {
            case Success:
                showOutput(new String[]{"Card payment successful"}, Output.DeviceTarget.CashierDisplay);
                response.setResult(TerminalMessage.Result.Success);
                Terminal terminal = new Terminal();
                // Keeps the first nine characters of a random UUID, that is the eight hex digits
                // of its first group plus the hyphen after them; for example, 1b4e28ba-2fa1-...
                // gives 1b4e28ba-.
                final String stan = UUID.randomUUID().toString().substring(0, 8 + 1); // include for '-'
                terminal.setStan(stan);
                terminal.setTerminalId("FAKE-TERMINAL");
                response.setTerminal(terminal);
                response.setTender(new Tender());
                response.getTender().setAuthorisation(new Authorisation());
                response.getTender().getAuthorisation().setCardCircuit("FAKE Club");
                // The same receipt lines are shown to the listeners and stored in the response,
                // once for the customer copy and once for the seller copy.
                final String[] fakeReceipt = new String[]{"OPI-Fake-Receipt", String.format("-> %s EUR!", amount), "for Customer"};
                showOutput(fakeReceipt, Output.DeviceTarget.PrinterReceipt);
                response.setCustomerReceipt(fakeReceipt);
                final String[] fakeSellerReceipt = new String[]{"OPI-Fake-Receipt", String.format("-> %s EUR!", amount), "for Seller"};
                showOutput(fakeSellerReceipt, Output.DeviceTarget.Printer);
                response.setSellerReceipt(fakeSellerReceipt);
                // The next payment will fail, so successive non-zero payments alternate between
                // Success and Failure.
                action = FakeAction.Error;
                break;
            case Error:
                showOutput(new String[]{"Card payment failed"}, Output.DeviceTarget.CashierDisplay);
                response.setResult(TerminalMessage.Result.Failure);
                // A failure sets the toggle back, so the following payment succeeds.
                action = FakeAction.Success;
                break;
        }
        sleepSeconds(0.75f);
        return response;
    }

    TerminalMessage diagnosis() {
        showOutput(new String[]{"Diagnosing in 3s"}, Output.DeviceTarget.CashierDisplay);
        pause();
        TerminalMessage response = new TerminalMessage();
        showOutput(new String[] {"Diagnosis", "is fun emulating", "and always successful"}, Output.DeviceTarget.CashierDisplay);
        sleepSeconds(0.75f);
        response.setResult(TerminalMessage.Result.Success);
        return response;
    }

    TerminalMessage login() {
        showOutput(new String[]{"Login to terminal", "-> "+action.name(), "in 3s"}, Output.DeviceTarget.CashierDisplay);
        pause();
        TerminalMessage response = new TerminalMessage();
        switch (action) {
            case Success:
                showOutput(new String[]{"Login successful"}, Output.DeviceTarget.CashierDisplay);
                response.setResult(TerminalMessage.Result.Success);
                break;
            case Error:
                showOutput(new String[]{"Login failed"}, Output.DeviceTarget.CashierDisplay);
                response.setResult(TerminalMessage.Result.Failure);
                break;
        }
        // Login resets the toggle whichever branch ran, so a payment after it succeeds; the
        // message returned below is a new one carrying Success.
        action = FakeAction.Success;
        sleepSeconds(0.75f);
        response = new TerminalMessage();
        response.setResult(TerminalMessage.Result.Success);
        return response;
    }

    TerminalMessage logoff() {
        showOutput(new String[]{"Logoff from terminal", "-> "+action.name(), "in 3s"}, Output.DeviceTarget.CashierDisplay);
        pause();
        TerminalMessage response = new TerminalMessage();
        switch (action) {
            case Success:
                showOutput(new String[]{"Logoff successful"}, Output.DeviceTarget.CashierDisplay);
                response.setResult(TerminalMessage.Result.Success);
                break;
            case Error:
                showOutput(new String[]{"Logoff failed"}, Output.DeviceTarget.CashierDisplay);
                response.setResult(TerminalMessage.Result.Failure);
                break;
        }
        // Logoff resets the toggle the same way login does.
        action = FakeAction.Success;
        sleepSeconds(0.75f);
        response = new TerminalMessage();
        response.setResult(TerminalMessage.Result.Success);
        return response;
    }

    TerminalMessage reconciliation() {
        showOutput(new String[]{"Reconciliating in 3s"}, Output.DeviceTarget.CashierDisplay);
        pause();
        TerminalMessage response = new TerminalMessage();
        showOutput(new String[] {"Reconciliation", "is fun emulating", "and always successful"}, Output.DeviceTarget.CashierDisplay);
        // Only reconciliation also prints to the receipt printer; like diagnosis, it never reads
        // or changes the toggle.
        showOutput(new String[] {"Plenty of turnover", "will be reported here", "by a real card terminal"}, Output.DeviceTarget.PrinterReceipt);
        sleepSeconds(0.75f);
        response.setResult(TerminalMessage.Result.Success);
        return response;
    }

}
