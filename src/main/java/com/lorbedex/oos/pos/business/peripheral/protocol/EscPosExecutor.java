/*
 * Sends a finished byte array, such as EscPosDocument.toBytes(), to a printer through the injected
 * CommunicationStrategy. print checks isRawSupported first and throws IllegalStateException
 * without opening anything; otherwise it opens, sends and always attempts close in the finally
 * block. A CommunicationException from open or send is logged and rethrown as
 * PeripheralFailedException.
 */
package com.lorbedex.oos.pos.business.peripheral.protocol;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.communication.CommunicationStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscPosExecutor {

    private static Logger log = LoggerFactory.getLogger(EscPosExecutor.class);

    private final CommunicationStrategy strategy;

    public EscPosExecutor(CommunicationStrategy strategy) {
        this.strategy = strategy;
    }

    public void print(byte[] bytes) throws PeripheralFailedException {
        if (strategy.isRawSupported()) {
            try {
                strategy.open();
                strategy.send(bytes);
                log.info("sent " + bytes.length + " bytes to " + strategy.describe());
            } catch (CommunicationException e) {
                String msg = "Printer communication via " + strategy.describe() + " lead to an exception: " + e;
                log.error(msg, e);
                throw new PeripheralFailedException(msg, e);
            } finally {
                // A close failure is only logged, so it never replaces the
                // PeripheralFailedException thrown from the catch block or turns a successful send
                // into an error.
                try {
                    strategy.close();
                } catch (CommunicationException e) {
                    log.warn("Attempt to close communication " + strategy.getClass().getSimpleName() + " after printing lead to exception + " + e);
                }
            }
        } else {
            String msg = "Printing is not supported by " + strategy.getClass().getSimpleName();
            log.error(msg);
            throw new IllegalStateException(msg);
        }
    }
}
