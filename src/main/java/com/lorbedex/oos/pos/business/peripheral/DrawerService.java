/*
 * Opens a cash drawer by reading the drawer configuration and choosing a transport for its
 * communication type. It then hands the protocol, the drawer selection and that transport to a
 * fresh EscPosCashDrawer, which sends the pulse. Bluetooth and USB use injected strategies bound
 * to the configured host through withHostConfiguration, while raw socket builds a new strategy on
 * every call. The three injected fields must be set before openDrawer is called.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.CommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.RawSocketCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DrawerService {
    private static Logger logger = LoggerFactory.getLogger(DrawerService.class);

    @Inject
    ConfigManager configManager;

    @Inject
    BluetoothPrinterCommunicationStrategy bluetoothStrategy;

    @Inject
    UsbPrinterCommunicationStrategy usbStrategy;

    public void openDrawer() throws PeripheralFailedException {
        try {
            DrawerConfiguration drawerConfiguration = configManager.getDrawerConfiguration();
            // A missing configuration or the NONE protocol makes openDrawer return without sending
            // anything, so a terminal set up without a drawer is not treated as an error.
            if (drawerConfiguration != null && !DrawerConfiguration.DrawerProtocol.NONE.equals(drawerConfiguration.getDrawerProtocol())) {
                CommunicationStrategy communicationStrategy;

                switch (drawerConfiguration.getCommunicationType()) {
                    case RAW_SOCKET:
                        HostConfiguration hostConfiguration = drawerConfiguration.getHostConfiguration();
                        // Hostname, port and maximum timeout all come from the drawer's own host
                        // configuration, and this strategy object is created anew for each
                        // opening.
                        communicationStrategy = new RawSocketCommunicationStrategy(hostConfiguration.getHostname(),
                                hostConfiguration.getPort(),hostConfiguration.getMaxTimeoutInMillis());
                        break;

                    case BLUETOOTH:
                        communicationStrategy = bluetoothStrategy.withHostConfiguration(drawerConfiguration.getHostConfiguration());
                        break;

                    case USB:
                        communicationStrategy = usbStrategy.withHostConfiguration(drawerConfiguration.getHostConfiguration());
                        break;

                    default:
                        // Any other communication type ends here with an IllegalArgumentException.
                        // That exception is not caught below, so it reaches the caller without
                        // being logged.
                        throw new IllegalArgumentException("Communication strategy " + drawerConfiguration.getCommunicationType()
                                + " is not supported for drawer");
                }

                DrawerConfiguration.DrawerProtocol drawerProtocol = drawerConfiguration.getDrawerProtocol();
                new EscPosCashDrawer().pulseDrawer(drawerProtocol, drawerConfiguration.getDrawerSelection(), communicationStrategy);
            }
        } catch (PeripheralFailedException e) {
            // Only PeripheralFailedException is logged here. It is rethrown unchanged so callers
            // still receive the original exception and its cause.
            logger.error("Opening of drawer failed", e);
            throw e;
        }
    }
}
