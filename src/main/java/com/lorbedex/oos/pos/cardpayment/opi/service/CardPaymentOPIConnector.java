/*
 * Talks to a card payment terminal with length-prefixed XML frames. execute opens a command
 * connection to the terminal's first port and starts a listener on its second port, sends one
 * serialized message, waits for the reply and closes everything again. An abort request instead
 * goes out over the output of the command that is still waiting. Messages read on either
 * connection pass through readTerminalMessage, which stores printer and receipt output and hands
 * it to the registered listeners; sendAndReceive then attaches the stored receipts to the final
 * reply.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService.TerminalCommunicationException;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService.TerminalNotConnectedException;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService.TerminalOutputListener;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Output;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Workstation;
import com.lorbedex.oos.pos.cardpayment.opi.service.request.AbortPaymentRequest;
import com.lorbedex.oos.pos.cardpayment.opi.xml.OPIXMLAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardPaymentOPIConnector extends AbstractCardPaymentOPIConnector {

    private static final Logger LOG = LoggerFactory
            .getLogger(CardPaymentOPIConnector.class);

    /**
     * Set by openTerminal and cleared by closeSockets; the listener's accept loop runs only while
     * it is true.
     */
    private boolean open = false;

    private Workstation workstation;

    private Socket socket;

    private ServerSocket serverSocket;

    private ExecutorService executor;

    private OPIXMLAdapter xmlAdapter;

    /**
     * Latest output for the printer and the receipt printer, cleared on each openTerminal and
     * copied onto the reply by sendAndReceive as the seller and customer receipt.
     */
    private String[] printerOutput;

    private String[] receiptPrinterOutput;

    /**
     * Output stream of the command that sendAndReceive started most recently; sendAbort writes to
     * it so an abort reaches the terminal on the same connection.
     */
    private DataOutputStream currentOutput = null;

    /**
     * Closes the command socket, shuts down the thread pool and closes the listening socket,
     * returning false if a close threw. The finally block resets all four fields even then, so the
     * next openTerminal starts from scratch. Closing the server socket makes a blocked accept
     * fail, which ends the listener thread.
     */
    private boolean closeSockets() {
        boolean success = true;

        try {
            if (socket != null && socket.isConnected()) {
                socket.close();
            }
            if (executor != null) {
                executor.shutdown();
            }
            if (serverSocket != null && serverSocket.isBound()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            success = false;
            LOG.error("could not close terminal comm socket", e);
        } finally {
            open = false;
            serverSocket = null;
            socket = null;
            executor = null;
        }

        return success;
    }

    /**
     * Throws when no workstation was ever set; closing a link that is not open only logs and still
     * calls closeSockets.
     */
    private synchronized boolean closeTerminal()
            throws TerminalNotConnectedException {

        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }

        if (!open) {
            LOG.info("closeTerminal() but is not open or already closed");
        }

        return closeSockets();
    }

    /**
     * Acknowledges a device request. The reply copies the type value, workstation, encoding,
     * terminal, request and sequence ids from the request, takes the sender from the workstation
     * and always reports success.
     */
    private void sendDeviceResponse(final DataOutputStream output,
            final TerminalMessage terminalMessage) throws IOException {
        TerminalMessage message = new TerminalMessage();
        message.setType(TerminalMessage.Type.DeviceResponse);
        message.setTypeValue(terminalMessage.getTypeValue());
        message.setApplicationSender(workstation.getApplicationSender());
        message.setWorkstationId(terminalMessage.getWorkstationId());
        message.setEncoding(terminalMessage.getEncoding());
        message.setTerminalId(terminalMessage.getTerminalId());
        message.setRequestId(terminalMessage.getRequestId());
        message.setSequenceId(terminalMessage.getSequenceId());
        message.setResult(TerminalMessage.Result.Success);

        final String srMessage = xmlAdapter.serialize(message);

        writeMessage(output, srMessage);
    }

    /**
     * Serves one connection accepted by the listener. After one message is read, and a device
     * request answered, the socket is closed, so the loop ends on its next check and each
     * connection carries a single message. A stream that ends early throws, and the caller closes
     * the socket.
     */
    private void handleSocket(Socket socket) throws IOException {
        DataInputStream input = new DataInputStream(socket.getInputStream());
        DataOutputStream output = new DataOutputStream(socket.getOutputStream());

        while (socket.isConnected() && !socket.isClosed()) {
            // Blocks in read, so a connection closed without data ends with an EOFException.
            if (!socket.isInputShutdown()) {

                TerminalMessage terminalMessage = readTerminalMessage(input);

                if (terminalMessage != null) {
                    LOG.info(terminalMessage.toString());

                    switch (terminalMessage.getType()) {
                    case DeviceRequest:
                        sendDeviceResponse(output, terminalMessage);
                        break;
                    default:
                        break;
                    }
                }

                socket.close();
            }

            try {
                Thread.sleep(50);
                continue;
            } catch (InterruptedException e) {
                LOG.error("Socket has been closed by the thread", e);
            }
        }
    }

    /**
     * Runs the listener on a pool thread, which hands each accepted connection to another pool
     * thread. Address reuse lets a quick reopen bind the second port again while the old port
     * lingers. A null address starts no listener.
     */
    private void startServer(final Workstation.TerminalAddress address) {
        if (address == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The local copy keeps a handle on this socket even after closeSockets sets
                    // the field to null.
                    ServerSocket own = serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(address
                            .getSecondPort()));

                    while (open) {
                        LOG.debug("accept new terminal connections port="
                                + serverSocket.getLocalPort());

                        // Blocks until a terminal connects; when closeSockets closes the server
                        // socket, accept throws a SocketException and the thread ends through the
                        // first catch.
                        final Socket terminalSocket = serverSocket.accept();
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handleSocket(terminalSocket);
                                } catch (IOException e) {
                                    LOG.warn("terminal connection failed", e);
                                    try {
                                        terminalSocket.close();
                                    } catch (IOException e2) {
                                        LOG.warn("could not close terminal connection", e2);
                                    }
                                }
                            }
                        });
                    }
                    // the link closed before this listener bound its port, so closeSockets found no socket
                    own.close();
                } catch (SocketException e) {
                    LOG.info("Server socket has been closed");
                } catch (IOException e) {
                    LOG.error("Could not open server socket", e);
                }
            }
        };
        executor.submit(r);
    }

    /**
     * Clears the stored receipts first, so output from an earlier command cannot be attached to
     * the next reply, even when an open link is reused as it is. Otherwise it creates the pool,
     * the XML adapter for the workstation, the listener and the command socket. A failed connect
     * resets open, closes what was started and throws TerminalNotConnectedException.
     */
    private synchronized boolean openTerminal(Workstation workstation)
            throws TerminalNotConnectedException {

        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }

        receiptPrinterOutput = null;
        printerOutput = null;

        if (open) {
            LOG.info("Terminal connection has already been established");
            return true;
        }

        executor = Executors.newCachedThreadPool();
        this.workstation = workstation;
        this.xmlAdapter = new OPIXMLAdapter(workstation);

        try {
            // open must be true before startServer, or the accept loop exits at once. If connect
            // fails, the finally block closes the listener again, or the listener closes its own
            // socket when it binds after that.
            open = true;
            startServer(workstation.getTerminalAddress());
            socket = connectSocket(workstation.getTerminalAddress());

            LOG.info("Terminal connection successfully established port="
                    + socket.getPort());
        } catch (IOException e) {
            LOG.error("could not open terminal comm socket", e);
            open = false;

            throw new TerminalNotConnectedException(
                    "Could not connect to terminal device (" + e.getMessage()
                            + ")", e);
        } finally {
            if (!open) {
                closeSockets();
            }
        }

        return true;
    }

    /**
     * Connects to the first port of the address and waits up to 152000 ms, that is 152 s, for the
     * connection. A null address fails with an IOException, which openTerminal turns into
     * TerminalNotConnectedException.
     */
    private Socket connectSocket(Workstation.TerminalAddress address)
            throws IOException {
        if (address == null) {
            throw new IOException("Terminal address must not be null");
        }

        Socket socket = new Socket();
        LOG.info("CONNECTING TO IP " + address.getHost() + " PORT "
                + address.getFirstPort());

        socket.connect(new InetSocketAddress(address.getHost(),
                address.getFirstPort()), 152000);

        if (!socket.isConnected()) {
            throw new IOException("Could not open socket connection");
        }

        return socket;
    }

    /**
     * Reads one frame: a four-byte big-endian length from readInt, then that many bytes of XML.
     * Each read is capped at 8192 bytes, so a size of 20000 arrives in reads of 8192, 8192 and
     * 3616 bytes when each read fills, with a warning logged before every later chunk. A negative
     * size, or a stream that ends before size bytes, throws an IOException. The XML is decoded as
     * UTF-8 unless its text declares ISO-8859-1.
     */
    private TerminalMessage readTerminalMessage(DataInputStream input)
            throws IOException {
        int size = input.readInt();

        if (size < 0) {
            throw new IOException("Invalid terminal message size: " + size);
        }

        // the buffer grows with the bytes actually received instead of the
        // announced size
        final ByteArrayOutputStream received = new ByteArrayOutputStream(
                Math.min(size, 8192));
        final byte[] chunk = new byte[8192];
        int offset = 0;

        while (offset < size) {
            if (offset > 0) {
                LOG.warn("readTerminalMessage(): read=" + offset + "<size="
                        + size + ": reading next chunk");
            }
            int read = input.read(chunk, 0,
                    Math.min(chunk.length, size - offset));
            if (read < 0) {
                break;
            }
            received.write(chunk, 0, read);
            offset += read;
        }

        final byte[] b = received.toByteArray();

        String encoding = "utf-8";

        // This decoding only serves the check below and the log; parsing uses the raw bytes with
        // the chosen encoding.
        String data = new String(b, "utf-8");
        // honour a latin1 declaration in the message header
        if (data.toLowerCase().contains("encoding=\"iso-8859-1\"")) {
            LOG.debug("manual override to latin1 encoding");
            encoding = "ISO-8859-1";
        }

        LOG.info("OPI<<: " + data.length() + "chars " + size + "bytes "
                + offset + "read\n" + data);

        // Checked after logging, so an incomplete frame still shows in the log before it fails.
        if (size != offset) {
            throw new IOException(
                    "Terminal message was not received completely (read="
                            + offset + " expected=" + size + ")");
        }

        TerminalMessage message = xmlAdapter.parse(new ByteArrayInputStream(b),
                encoding);

        // sendAndReceive treats a null result as an invalid response, and handleSocket ignores it.
        if (message == null) {
            LOG.warn("Received null terminal message");
            return null;
        }

        LOG.info(String.format("Received terminal message: %s",
                message.toString()));

        Output output = message.getOutput();

        if (output != null) {

            if (listeners.isEmpty()) {
                LOG.warn("Received terminal  message, but no listeners listening.");
            }

            // Printer and receipt output replace whatever an earlier message stored, so only the
            // last output of each kind is kept until the next openTerminal.
            String[] contents = output.toStringArray();
            switch (output.getDeviceTarget()) {
            case Printer:
                printerOutput = contents;
                break;
            case PrinterReceipt:
                receiptPrinterOutput = contents;
                break;
            default:
                break;
            }

            // Every listener is told once per message; cashier display output is passed on but not
            // stored, and other targets are only logged.
            for (Object object : listeners) {
                TerminalOutputListener listener = (TerminalOutputListener) object;
                switch (output.getDeviceTarget()) {
                case Printer:
                    LOG.info(String.format("Terminal printer Output: %s",
                            Arrays.toString(contents)));
                    listener.onPrinter(contents);
                    break;
                case PrinterReceipt:
                    LOG.info(String.format(
                            "Terminal receipt printer Output: %s",
                            Arrays.toString(contents)));
                    listener.onReceiptPrinter(contents);
                    break;
                case CashierDisplay:
                    LOG.info(String.format("Terminal display Output: %s",
                            Arrays.toString(contents)));
                    listener.onCashierDisplay(contents);
                    break;
                default:
                    LOG.info(String.format(
                            "Terminal unknown Output '%s': %s",
                            output.getDeviceTarget(), Arrays.toString(contents)));
                    break;
                }
            }
        }

        return message;
    }

    /**
     * Writes an abort frame to the output of the command that sendAndReceive is running. It needs
     * a connected command socket and a stored output, and it wraps any write error in
     * TerminalCommunicationException.
     */
    private void sendAbort(String xml)
            throws TerminalCommunicationException,
            TerminalNotConnectedException {

        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }

        if (socket == null || !socket.isConnected()) {
            throw new TerminalNotConnectedException("no socket for abort");
        }
        
        if(currentOutput == null)
        {
        	throw new TerminalNotConnectedException("no running command for abort");
        }
        
        
        try {
			writeMessage(currentOutput, xml);
		} catch (Exception e) {
			throw new TerminalCommunicationException("error during sending cancel"+e);
		}
    	
    } 

    /**
     * Sends one frame and polls every 50 ms for the reply until the socket is gone or 152 s have
     * passed since sending; any data available is read as one whole frame. A reply to an abort
     * request ends the wait only when the workstation allows an immediate abort and the result is
     * Aborted. Otherwise the wait continues for the reply to the command itself, which gets the
     * stored receipts. The finally block closes the link on every exit, and an IOException is
     * logged and gives null.
     */
    private TerminalMessage sendAndReceive(String xml)
            throws TerminalCommunicationException,
            TerminalNotConnectedException {

        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }

        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            final DataOutputStream output = new DataOutputStream(
                    new BufferedOutputStream(socket.getOutputStream(), 32768));
            this.currentOutput = output;
            writeMessage(output, xml);
            
            long start = System.currentTimeMillis();

            while (socket != null && socket.isBound() && socket.isConnected()) {
                if (input.available() > 0) {
                    TerminalMessage terminalMessage = readTerminalMessage(input);

                    // A frame without a result is rejected before the branches below read it.
                    if (terminalMessage == null
                            || terminalMessage.getResult() == null) {
                        throw new TerminalCommunicationException(
                                "Could not get valid terminal response");
                    }

                    if (terminalMessage.getTypeValue() == TerminalMessage.TypeValue.AbortRequest) {

                        if (workstation.isImmediateAbort()) {
                            LOG.info("immediate abort result: "
                                    + terminalMessage.getResult());
                            if (TerminalMessage.Result.Aborted
                                    .equals(terminalMessage.getResult())) {
                                return terminalMessage;
                            }
                        }
                        LOG.info("abort result: "
                                + terminalMessage.getResult()
                                + " (no immediate)");

                    } else {

                        // Either receipt is null when no matching printer output arrived since
                        // openTerminal.
                        terminalMessage.setSellerReceipt(printerOutput);
                        terminalMessage.setCustomerReceipt(receiptPrinterOutput);

                        switch (terminalMessage.getResult()) {
                        case Failure:
                            break;
                        case Aborted:
                            break;
                        case Event:
                            break;
                        case Success:
                            break;
                        }

                        return terminalMessage;
                    }
                } else {

                    // no response within 152s: try to abort the pending command
                    if (System.currentTimeMillis() > start + 152000) {
                        LOG.info("opi timeout - attempting abort as last resort");
                        try {
                            // The abort goes through sendAbort on the stored output, and the
                            // thread waits 1 s after it; whatever happens, the call then fails
                            // with TerminalCommunicationException.
                            sendAbort(xmlAdapter
                                    .serialize(new AbortPaymentRequest()));
                            Thread.sleep(1000);
                        } catch (Exception e2) {
                            LOG.info("opi timeout - abort failed", e2);
                        }
                        throw new TerminalCommunicationException(
                                "no response from terminal after 152s");
                    }

                    try {
                        Thread.sleep(50);
                        continue;
                    } catch (InterruptedException e) {
                        LOG.error("Terminal socket has been closed by thread",
                                e);
                    }
                }
            }
        } catch (IOException e) {
            LOG.error("Could not write raw data to the socket", e);
        } finally {
            try {
                closeTerminal();
            } catch (Exception e) {
                LOG.warn("was unable to close terminal", e);
            }
        }

        return null;
    }

    /**
     * Frames a message as a four-byte length followed by the UTF-8 bytes, so the length counts
     * bytes, not characters: "ä" gives a length of 2. The flush is needed because sendAndReceive
     * wraps the stream in a 32768-byte buffer.
     */
    private void writeMessage(final DataOutputStream output, final String xml)
            throws IOException {
        byte[] buffer = xml.getBytes("utf-8");
        output.writeInt(buffer.length);
        output.write(buffer);
        output.flush();
        LOG.info(String.format(Locale.ENGLISH, "OPI>>: %dbytes", buffer.length)
                + "\n" + xml);
    }

    /**
     * Handles one command. An abort request is written at once to the command already waiting and
     * returns null without opening a link; it fails when no adapter exists yet, which is before
     * the first openTerminal. Any other message opens the link, is sent and answered, and the
     * reply or null is returned.
     */
    TerminalMessage execute(Workstation workstation, TerminalMessage message)
            throws TerminalCommunicationException,
            TerminalNotConnectedException {

        if (workstation == null) {
            throw new TerminalNotConnectedException("bad config");
        }

        // an abort is written to the output of the running command
        if (message.getTypeValue() == TerminalMessage.TypeValue.AbortRequest) {
            if (xmlAdapter == null) {
                throw new TerminalNotConnectedException("no running command for abort");
            }
            sendAbort(xmlAdapter.serialize(message));
            return null;
        }

        openTerminal(workstation);

        TerminalMessage response = sendAndReceive(xmlAdapter
                .serialize(message));

        // sendAndReceive has already closed the link in its finally block, so this call only logs
        // that the link is not open.
        closeTerminal();

        return response;
    }
}
