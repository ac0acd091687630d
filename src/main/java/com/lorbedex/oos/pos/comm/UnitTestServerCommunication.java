/*
 * Offline variant of LocalFileServerCommunication. It reports itself as never online and discards
 * stored transactions. When the system property "oos.pos.device.role" names POS, it returns a
 * fixed, hard-coded POS device configuration. Any other role falls back to the configuration of
 * the parent class.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.DeviceConfigurationException;
import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PaymentMode;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.Store;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.money.CurrencyUnit;

public class UnitTestServerCommunication extends LocalFileServerCommunication {

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void storeTransactions(List list) {
        // saving is not supported here, so do nothing
    }

    @Override
    public DeviceConfiguration getDeviceConfiguration() throws DeviceConfigurationException {
        // Enum.valueOf throws NullPointerException when the property is unset, and
        // IllegalArgumentException when the value is not an exact constant name such as "POS".
        DeviceConfiguration.Role role = DeviceConfiguration.Role.valueOf(System.getProperty("oos.pos.device.role"));
        if (role != DeviceConfiguration.Role.POS) {
            // Non-POS roles use the file-based configuration of the parent class.
            return super.getDeviceConfiguration();
        }

        // Fixed euro and Germany engine settings for the POS case; the arguments go positionally
        // into the constructor.
        PosEngineConfiguration testEngineConfiguration =
                new PosEngineConfiguration(4, CurrencyUnit.EUR, Country.DE,
                                           2, true, new BigDecimal("9999.99"), PosMode.SingleCashierCounter,
                         PaymentMode.DetailedAndImmediateCash, SalesType.TAKE_AWAY, PosCardPaymentType.Manual,
                         null,null, true);
        // Built fresh on each call: a POS with three cashiers and one store, using the engine
        // settings above. Every constructor slot left open is null.
        DeviceConfiguration test =
                new DeviceConfiguration(DeviceConfiguration.Role.POS,
                                        new Pos(12345L, null, 1000L, 10, null,
                                                true, false, true, true,
                                                Arrays.asList(
                                                        new Cashier("Hans", "123", null),
                                                        new Cashier("Huber", "321", null),
                                                        new Cashier("Ute Nittest", "336633", null)
                                                ),
                                                new Store(1001L, "Test Store", "Teststrasse 1 - Musterstadt", "1234"),
                                                testEngineConfiguration,
                                                null, null, null, null, null, null, null, null, null

                                        ),
                                        null,
                                        2L, Collections.singletonMap("aKey", "aValue")
                        , "DUMMY", "Dummy Device");
        return test;
    }

}
