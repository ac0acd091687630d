package com.lorbedex.oos.pos.business.peripheral.communication;

/**
 * Strategy to open, use and close a communication channel with a peripheral
 */
public interface CommunicationStrategy {
    /**
     * Callers open before send and close afterwards; the raw-socket strategy depends on this.
     */
    void open();

    void send(byte[] data);

    String describe();

    void close();

    boolean isRawSupported();
}
