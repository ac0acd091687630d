/*
 * Writes print bytes into a file named by the printer configuration. Each send opens a new
 * FileOutputStream, writes all the data and closes the stream in finally, while open and close do
 * nothing.
 */
package com.lorbedex.oos.pos.business.peripheral.communication;

import com.lorbedex.oos.comm.common.CommunicationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilesystemCommunicationStrategy implements CommunicationStrategy {
    private static Logger logger = LoggerFactory.getLogger(FilesystemCommunicationStrategy.class);

    private final File file;

    public FilesystemCommunicationStrategy(File file) {
        this.file = file;
    }

    @Override
    public void open() {

    }

    @Override
    public void send(byte[] data) {
        FileOutputStream fileOutputStream = null;
        try {
            // FileOutputStream without an append flag truncates the file, so each send replaces
            // what the previous one wrote.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
        } catch (IOException e) {
            logger.error("Unable to write to filesystem", e);
            throw new CommunicationException("Unable to write to filesystem", e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        } finally {
            // A failure to close is only logged as a warning, so it neither hides a write error
            // nor turns a successful write into a failure.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                logger.warn("Unable to close file", e);
            }
        }
    }

    @Override
    public String describe() {
        return "FILE:" + (file == null ? "null file" : file);
    }

    @Override
    public boolean isRawSupported() {
        return true;
    }

    @Override
    public void close() {

    }
}
