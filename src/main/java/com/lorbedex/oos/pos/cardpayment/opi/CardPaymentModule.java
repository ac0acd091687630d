/*
 * Picks which CardPaymentOPIService implementation the app receives, based on the configured
 * workstation.
 */
package com.lorbedex.oos.pos.cardpayment.opi;

import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIServiceImpl;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider;
import com.lorbedex.oos.pos.cardpayment.opi.service.FakeCardPaymentOPIServiceImpl;

import dagger.Module;

@Module(
        complete = false,
        library = true
)
public class CardPaymentModule {

    public CardPaymentOPIService provideCardPaymentOPIService(CardPaymentWorkstationProvider workstationProvider) {
        // A terminal id of "fake" in any letter case, such as "FAKE", selects the fake service; a
        // missing workstation or any other id gives the real one.
        if (workstationProvider.getWorkstation() != null
                && "fake".equalsIgnoreCase(workstationProvider.getWorkstation().getTerminalId())) {
            return new FakeCardPaymentOPIServiceImpl(workstationProvider);
        }
        return new CardPaymentOPIServiceImpl(workstationProvider);
    }
}
