/*
 * Sends print data to the system-service printer client, addressed by a host configuration. Unlike
 * the Bluetooth and USB strategies, open does work by initializing the client. send decodes the
 * bytes as UTF-8 text before passing them on, so byte sequences that are not valid UTF-8 arrive as
 * replacement characters.
 */
package com.lorbedex.oos.pos.business.peripheral.communication;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.SystemServicePrinterClient;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemServicePrinterCommunicationStrategy implements CommunicationStrategy {
    private static Logger logger = LoggerFactory.getLogger(SystemServicePrinterCommunicationStrategy.class);

    HostConfiguration hostConfiguration;
    SystemServicePrinterClient client;

    public SystemServicePrinterCommunicationStrategy(SystemServicePrinterClient systemServicePrinterClient) {
        this.client = systemServicePrinterClient;
    }

    @Override
    public void open() {
        client.initialize();
    }

    @Override
    public void send(byte[] bytes) {
        try {
            client.print(hostConfiguration, new String(bytes, "utf-8"));
        } catch (Exception e) {
            throw new CommunicationException("sending systemservice printer data", e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        }
    }

    @Override
    public String describe() {
        // A fixed label; unlike the other strategies it does not name a target.
        return "SYSTEM";
    }

    @Override
    public boolean isRawSupported() {
        return true;
    }

    @Override
    public void close() {

    }

    /**
     * Returns a new instance sharing the client and leaves this one unconfigured.
     */
    public SystemServicePrinterCommunicationStrategy withHostConfiguration(HostConfiguration hostConfiguration) {
        SystemServicePrinterCommunicationStrategy strategy = new SystemServicePrinterCommunicationStrategy(client);
        strategy.hostConfiguration = hostConfiguration;
        return strategy;
    }
}
