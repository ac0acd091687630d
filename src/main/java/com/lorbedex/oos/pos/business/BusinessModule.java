/*
 * Declares a Dagger 1 module that exposes the TaxCalculatorSwitch as the application's
 * TaxCalculator and lists four printer-strategy and fiscal classes for field injection.
 */
package com.lorbedex.oos.pos.business;

import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.business.tax.TaxCalculatorSwitch;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module(
        complete = false,
        library = true,
        injects = {
                BluetoothPrinterCommunicationStrategy.class,
                UsbPrinterCommunicationStrategy.class,
                SystemServicePrinterCommunicationStrategy.class,
                TseService.class
        }
)
public class BusinessModule {
    // Singleton, so every request for TaxCalculator receives the same object, the first switch
    // obtained, returned unchanged as its TaxCalculator supertype.
    @Provides
    @Singleton
    public TaxCalculator provideTaxCalculator(TaxCalculatorSwitch taxCalculatorSwitch) {
        return taxCalculatorSwitch;
    }
}
