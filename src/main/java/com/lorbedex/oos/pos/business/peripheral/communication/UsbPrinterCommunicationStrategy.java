/*
 * Sends print bytes to a USB printer through a UsbPrinterClient, addressed by a host
 * configuration. The injected instance has no host configuration, so withHostConfiguration returns
 * a new instance with the same client, and PrintService builds one per raw print call. open and
 * close do nothing.
 */
package com.lorbedex.oos.pos.business.peripheral.communication;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.UsbPrinterClient;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbPrinterCommunicationStrategy implements CommunicationStrategy {
    private static Logger logger = LoggerFactory.getLogger(UsbPrinterCommunicationStrategy.class);

    HostConfiguration hostConfiguration;
    UsbPrinterClient client;

    public UsbPrinterCommunicationStrategy(UsbPrinterClient usbPrinterClient) {
        this.client = usbPrinterClient;
    }

    @Override
    public void open() {

    }

    @Override
    public void send(byte[] bytes) {
        // Every exception from the client is wrapped as a CommunicationException with reason
        // SERVICE_NOT_AVAILABLE, so callers see one exception type.
        try {
            client.print(hostConfiguration, bytes);
        } catch (Exception e) {
            throw new CommunicationException("sending bt printer data", e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        }
    }

    @Override
    public String describe() {
        // Null-safe so describe can still be used in log messages when no host configuration was
        // set.
        return "USB:" + (hostConfiguration != null ? hostConfiguration.getHostname() : "null hostConfiguration");
    }

    @Override
    public boolean isRawSupported() {
        return true;
    }

    @Override
    public void close() {

    }

    public UsbPrinterCommunicationStrategy withHostConfiguration(HostConfiguration hostConfiguration) {
        UsbPrinterCommunicationStrategy copy = new UsbPrinterCommunicationStrategy(client);
        copy.hostConfiguration = hostConfiguration;

        return copy;
    }
}
