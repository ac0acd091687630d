/*
 * Sends print bytes to a host over a plain TCP socket. open connects and stores the socket and its
 * streams, send writes to the stored output stream, and close releases the streams and the socket,
 * so calls must come in that order. A send before open fails with a NullPointerException that is
 * not wrapped, since only IOException is caught there. Each instance holds one connection, and
 * PrintService builds a new one per raw print call.
 */
package com.lorbedex.oos.pos.business.peripheral.communication;

import com.lorbedex.oos.comm.common.CommunicationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RawSocketCommunicationStrategy implements CommunicationStrategy {
    private static Logger logger = LoggerFactory.getLogger(RawSocketCommunicationStrategy.class);

    private final String host;
    private final int port;
    private final int timeout;

    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    public RawSocketCommunicationStrategy(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public void open() {
        try {
            socket = new Socket();
            // The same timeout value limits both the connect and each blocking read; a value of 0
            // means waiting without limit for both.
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (UnknownHostException e) {
            logger.error("Unable to find host " + host, e);
            throw new CommunicationException("Unable to find host " + host, e, CommunicationException.Reason.HOST_NOT_AVAILABLE);
        } catch (Exception e) {
            logger.error("Unable to connect to host " + host, e);
            throw new CommunicationException("Unable to connect to host " + host, e, CommunicationException.Reason.HOST_NOT_AVAILABLE);
        }
    }

    @Override
    public void send(byte[] data) {
        try {
            outputStream.write(data);
        } catch (IOException e) {
            logger.error("Unable to write to socket", e);
            throw new CommunicationException("Unable to write to socket", e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        }
    }

    @Override
    public String describe() {
        return "TCP:" + host + ":" + port;
    }

    @Override
    public void close() {
        // An IOException on an earlier close skips the later closes and is rethrown as a
        // CommunicationException.
        try {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }

            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            logger.error("Unable to close stream or socket", e);
            throw new CommunicationException("Unable to close stream or socket", e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        }
    }

    @Override
    public boolean isRawSupported() {
        return true;
    }
}
