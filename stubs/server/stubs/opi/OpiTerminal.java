/*
 * Runs a TCP server on the loopback address. Its accept loop hands each connection to a pooled
 * thread, where serve reads length-prefixed XML messages until end of stream and answer records
 * each RequestType and sends the request to serviceRequest or cardServiceRequest. Before a reply
 * goes back, output opens a new connection to the POS's device port for each display or receipt
 * text and waits for its answer. Login state, the STAN, the receipt and request counters and the
 * running totals are shared by all connections and changed under the instance lock. stop closes
 * the server socket, which ends the accept loop, and shuts the pool down.
 */
package stubs.opi;

/*
 * STAND-IN for an OPI card payment terminal, for tests and local runs only; it is not a real
 * terminal and moves no money. It speaks what the app's CardPaymentOPIConnector speaks: every
 * message is a 4-byte big-endian byte count followed by that many bytes of XML.
 *
 * - Request channel: it listens on 127.0.0.1:<port>. Per connection it reads ServiceRequest
 *   (Login, Logoff, Diagnosis, ReconciliationWithClosure) and CardServiceRequest (CardPayment,
 *   PaymentRefund, AbortRequest) and answers each with a ServiceResponse / CardServiceResponse of
 *   the same RequestType, RequestID, WorkstationID and an OverallResult.
 * - Device channel: before it answers, it opens a connection to the POS (the address the request
 *   came from) on <devicePort> for each output and sends a DeviceRequest RequestType="Output"
 *   with <Output OutDeviceTarget="CashierDisplay|Printer|PrinterReceipt"><TextLine>..., then reads
 *   the POS's DeviceResponse. Printer is the merchant copy, PrinterReceipt the customer copy.
 *
 * Rules: card payments and refunds need a logged-in terminal (else OverallResult Loggedout). A
 * payment up to the limit the terminal is started with is approved (Success with Terminal STAN
 * and Tender/Authorisation), above it declined (Failure). Approved payments and refunds add to
 * the running totals that ReconciliationWithClosure prints and then clears. With a card delay the
 * terminal "waits for the card" that long; an AbortRequest in that time ends the payment as
 * Aborted.
 *
 * The POS points at it with its device configuration: cardPaymentType OPI and cardPaymentConfig
 * "host=127.0.0.1;port=<port>;devicePort=<devicePort>;terminalId=<terminalId>" (see getConfig()).
 *
 * Start: java stubs.opi.OpiTerminal [port (20002)] [devicePort (20007)] [limit (200.00)]
 *        [terminalId (52500001)] [card delay in ms (0)]
 */

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpiTerminal {
    private static final Logger logger = LoggerFactory.getLogger(OpiTerminal.class);

    public static final int DEFAULT_PORT = 20002;
    public static final int DEFAULT_DEVICE_PORT = 20007;

    /** The card the stand-in "reads" for every payment. */
    private static final String CARD_CIRCUIT = "girocard";
    /**
     * Every approved payment and refund reports this same card, masked to its last four digits,
     * whereas a real terminal reports the card that was presented.
     */
    private static final String CARD_PAN = "6725590000001234";
    private static final String MERCHANT = "4711000001";

    private final BigDecimal limit;
    private final int devicePort;
    private final String terminalId;
    private long cardDelayMillis;

    private ServerSocket serverSocket;
    private ExecutorService executor;

    private boolean loggedIn = false;
    private int stan = 0;
    private int receiptNumber = 0;
    private int sequence = 0;
    private int payments = 0;
    private BigDecimal paymentTotal = BigDecimal.ZERO;
    private int refunds = 0;
    private BigDecimal refundTotal = BigDecimal.ZERO;
    private final List<String> requestTypes = new ArrayList<String>();

    public OpiTerminal(BigDecimal limit, int devicePort, String terminalId) {
        this.limit = limit;
        this.devicePort = devicePort;
        this.terminalId = terminalId;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int devicePort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_DEVICE_PORT;
        BigDecimal limit = new BigDecimal(args.length > 2 ? args[2] : "200.00");
        OpiTerminal terminal = new OpiTerminal(limit, devicePort, args.length > 3 ? args[3] : "52500001");
        terminal.setCardDelayMillis(args.length > 4 ? Long.parseLong(args[4]) : 0);
        terminal.start(port);
        System.out.println("OPI terminal stand-in on 127.0.0.1:" + terminal.getPort() + ", approves up to " + limit
                + "; cardPaymentConfig: " + terminal.getConfig());
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        executor = Executors.newCachedThreadPool();
        final ServerSocket listening = serverSocket;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = listening.accept();
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    logger.info("OPI terminal stand-in stopped listening");
                }
            }
        });
        logger.info("OPI terminal stand-in listening on port {}", getPort());
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                logger.warn("closing the OPI terminal stand-in", e);
            }
            executor.shutdownNow();
            serverSocket = null;
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The cardPaymentConfig of the POS's device configuration that points at this terminal. */
    public String getConfig() {
        return "host=127.0.0.1;port=" + getPort() + ";devicePort=" + devicePort + ";terminalId=" + terminalId;
    }

    public void setCardDelayMillis(long cardDelayMillis) {
        this.cardDelayMillis = cardDelayMillis;
    }

    /** A terminal someone logged in before (true) or one fresh from power-on (false, the default). */
    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** Approved payments minus approved refunds since the last reconciliation. */
    public synchronized BigDecimal getOpenTotal() {
        return paymentTotal.subtract(refundTotal);
    }

    /** RequestType of every request received, in order. */
    public synchronized List<String> getRequestTypes() {
        return new ArrayList<String>(requestTypes);
    }

    private void serve(Socket socket) {
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            while (true) {
                Element request;
                try {
                    request = readMessage(input);
                } catch (EOFException e) {
                    break;
                }
                Element response = answer(request, socket, input);
                if (response != null) {
                    writeMessage(output, response.getOwnerDocument());
                }
            }
        } catch (SocketException e) {
            logger.info("POS closed the request connection");
        } catch (Exception e) {
            logger.error("OPI request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                logger.warn("closing request connection", e);
            }
        }
    }

    private Element answer(Element request, Socket socket, DataInputStream input) throws Exception {
        String type = request.getTagName();
        String requestType = request.getAttribute("RequestType");
        synchronized (this) {
            requestTypes.add(requestType);
        }
        logger.info("OPI request {} {}", type, requestType);
        if ("ServiceRequest".equals(type)) {
            return serviceRequest(request, requestType, socket);
        } else if ("CardServiceRequest".equals(type)) {
            if ("AbortRequest".equals(requestType)) {
                // no payment in progress on this connection: nothing to abort
                return response(request, "CardServiceResponse", "Failure");
            }
            return cardServiceRequest(request, requestType, socket, input);
        }
        return response(request, type.replace("Request", "Response"), "FormatError");
    }

    private Element serviceRequest(Element request, String requestType, Socket socket) throws Exception {
        InetAddress pos = socket.getInetAddress();
        String now = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date());
        if ("Login".equals(requestType)) {
            synchronized (this) {
                loggedIn = true;
            }
            output(pos, "CashierDisplay", "Anmeldung", "erfolgreich");
            return response(request, "ServiceResponse", "Success");
        } else if ("Logoff".equals(requestType)) {
            synchronized (this) {
                loggedIn = false;
            }
            output(pos, "CashierDisplay", "Abmeldung", "erfolgreich");
            return response(request, "ServiceResponse", "Success");
        } else if ("Diagnosis".equals(requestType)) {
            boolean in;
            synchronized (this) {
                in = loggedIn;
            }
            output(pos, "CashierDisplay", "Diagnose", "bitte warten");
            output(pos, "Printer", "DIAGNOSE", "Terminal-ID " + terminalId, now,
                    "Status: " + (in ? "angemeldet" : "abgemeldet"), "Diagnose erfolgreich");
            return response(request, "ServiceResponse", "Success");
        } else if ("ReconciliationWithClosure".equals(requestType)) {
            List<String> lines = new ArrayList<String>();
            synchronized (this) {
                lines.add("KASSENSCHNITT");
                lines.add("Terminal-ID " + terminalId);
                lines.add(now);
                lines.add("Zahlungen " + payments + " EUR " + paymentTotal.toPlainString());
                lines.add("Gutschriften " + refunds + " EUR " + refundTotal.toPlainString());
                lines.add("Summe EUR " + paymentTotal.subtract(refundTotal).toPlainString());
                payments = 0;
                refunds = 0;
                paymentTotal = BigDecimal.ZERO;
                refundTotal = BigDecimal.ZERO;
            }
            output(pos, "CashierDisplay", "Kassenschnitt", "bitte warten");
            output(pos, "Printer", lines.toArray(new String[0]));
            return response(request, "ServiceResponse", "Success");
        }
        return response(request, "ServiceResponse", "FormatError");
    }

    private Element cardServiceRequest(Element request, String requestType, Socket socket, DataInputStream input)
            throws Exception {
        InetAddress pos = socket.getInetAddress();
        boolean refund = "PaymentRefund".equals(requestType);
        if (!refund && !"CardPayment".equals(requestType)) {
            return response(request, "CardServiceResponse", "FormatError");
        }
        Element totalAmount = child(request, "TotalAmount");
        if (totalAmount == null) {
            return response(request, "CardServiceResponse", "MissingMandatoryData");
        }
        BigDecimal amount = new BigDecimal(totalAmount.getTextContent().trim());
        String currency = totalAmount.getAttribute("Currency");
        synchronized (this) {
            if (!loggedIn) {
                return response(request, "CardServiceResponse", "Loggedout");
            }
        }
        String shown = currency + " " + amount.toPlainString();
        output(pos, "CashierDisplay", refund ? "Gutschrift" : "Betrag", shown, "Karte bitte");

        // A real terminal waits until a card is presented. Here the wait is the fixed card delay,
        // and with a delay of 0 there is no wait at all, so an AbortRequest cannot interrupt the
        // payment.
        if (cardDelayMillis > 0 && waitForAbort(request, socket, input)) {
            output(pos, "CashierDisplay", "Abbruch");
            return response(request, "CardServiceResponse", "Aborted");
        }

        // The result depends only on the amount compared with the limit given at start. No card is
        // authorised, so a payment is never declined for any other reason.
        if (amount.compareTo(limit) > 0) {
            output(pos, "CashierDisplay", shown, "abgelehnt");
            output(pos, "PrinterReceipt", "KUNDENBELEG", CARD_CIRCUIT, shown, "Zahlung abgelehnt");
            return response(request, "CardServiceResponse", "Failure");
        }

        int thisStan;
        int thisReceipt;
        synchronized (this) {
            thisStan = ++stan;
            thisReceipt = ++receiptNumber;
            if (refund) {
                refunds++;
                refundTotal = refundTotal.add(amount);
            } else {
                payments++;
                paymentTotal = paymentTotal.add(amount);
            }
        }
        String pan = "############" + CARD_PAN.substring(CARD_PAN.length() - 4);
        String title = refund ? "Gutschrift" : "Zahlung";
        output(pos, "CashierDisplay", shown, "Zahlung erfolgt");
        output(pos, "Printer", "HAENDLERBELEG", title, shown, CARD_CIRCUIT, pan,
                "Terminal-ID " + terminalId, "STAN " + thisStan, "Beleg-Nr. " + thisReceipt, "Zahlung erfolgt");
        output(pos, "PrinterReceipt", "KUNDENBELEG", title, shown, CARD_CIRCUIT, pan,
                "Terminal-ID " + terminalId, "STAN " + thisStan, "Beleg-Nr. " + thisReceipt, "Zahlung erfolgt");

        Element response = response(request, "CardServiceResponse", "Success");
        Document document = response.getOwnerDocument();
        Element terminal = document.createElement("Terminal");
        terminal.setAttribute("TerminalID", terminalId);
        terminal.setAttribute("STAN", String.valueOf(thisStan));
        response.appendChild(terminal);
        Element tender = document.createElement("Tender");
        Element total = document.createElement("TotalAmount");
        total.setAttribute("Currency", currency);
        total.setTextContent(amount.toPlainString());
        tender.appendChild(total);
        Element authorisation = document.createElement("Authorisation");
        authorisation.setAttribute("CardCircuit", CARD_CIRCUIT);
        authorisation.setAttribute("Merchant", MERCHANT);
        authorisation.setAttribute("ReceiptNumber", String.valueOf(thisReceipt));
        authorisation.setAttribute("CardPAN", pan);
        tender.appendChild(authorisation);
        response.appendChild(tender);
        return response;
    }

    /**
     * Waits the card delay for an AbortRequest on the request connection. An abort is answered
     * (OverallResult Aborted) on the same connection; returns whether one came.
     */
    private boolean waitForAbort(Element request, Socket socket, DataInputStream input) throws Exception {
        long end = System.currentTimeMillis() + cardDelayMillis;
        try {
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                Element next;
                try {
                    next = readMessage(input);
                } catch (SocketTimeoutException e) {
                    return false;
                }
                String requestType = next.getAttribute("RequestType");
                synchronized (this) {
                    requestTypes.add(requestType);
                }
                if ("AbortRequest".equals(requestType)) {
                    writeMessage(new DataOutputStream(socket.getOutputStream()),
                            response(next, "CardServiceResponse", "Aborted").getOwnerDocument());
                    return true;
                }
                logger.warn("ignored {} while waiting for the card", requestType);
            }
            return false;
        } finally {
            socket.setSoTimeout(0);
        }
    }

    /** A response of the given type to the request: same RequestType and ids, the result given. */
    private Element response(Element request, String type, String overallResult) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element response = document.createElement(type);
        document.appendChild(response);
        for (String attribute : Arrays.asList("RequestType", "ApplicationSender", "WorkstationID", "RequestID")) {
            if (request.hasAttribute(attribute)) {
                response.setAttribute(attribute, request.getAttribute(attribute));
            }
        }
        response.setAttribute("OverallResult", overallResult);
        return response;
    }

    /**
     * Sends one Output to the POS's device port and reads its DeviceResponse. The POS's listener
     * may still be starting when the request comes, so a refused connect is tried again for a
     * second.
     */
    private void output(InetAddress pos, String deviceTarget, String... lines) throws Exception {
        if (devicePort <= 0) {
            return;
        }
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element request = document.createElement("DeviceRequest");
        document.appendChild(request);
        request.setAttribute("RequestType", "Output");
        request.setAttribute("ApplicationSender", "OPI-STANDIN");
        request.setAttribute("TerminalID", terminalId);
        synchronized (this) {
            request.setAttribute("RequestID", String.valueOf(++sequence));
        }
        request.setAttribute("SequenceID", "0");
        Element output = document.createElement("Output");
        output.setAttribute("OutDeviceTarget", deviceTarget);
        for (String line : lines) {
            Element textLine = document.createElement("TextLine");
            textLine.setTextContent(line);
            output.appendChild(textLine);
        }
        request.appendChild(output);

        Socket socket = null;
        for (int attempt = 0; socket == null; attempt++) {
            try {
                socket = new Socket(pos, devicePort);
            } catch (IOException e) {
                if (attempt >= 20) {
                    logger.warn("POS device port {} not reachable, output {} dropped", devicePort, deviceTarget);
                    return;
                }
                Thread.sleep(50);
            }
        }
        try {
            socket.setSoTimeout(10000);
            writeMessage(new DataOutputStream(socket.getOutputStream()), document);
            Element response = readMessage(new DataInputStream(socket.getInputStream()));
            logger.info("POS answered output {} with {} {}", deviceTarget, response.getTagName(),
                    response.getAttribute("OverallResult"));
        } finally {
            socket.close();
        }
    }

    private static Element readMessage(DataInputStream input) throws Exception {
        int size = input.readInt();
        byte[] bytes = new byte[size];
        input.readFully(bytes);
        logger.debug("OPI stand-in <<\n{}", new String(bytes, StandardCharsets.UTF_8));
        // the parser honours the encoding the XML declaration names
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(bytes)).getDocumentElement();
    }

    private static void writeMessage(DataOutputStream output, Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        byte[] bytes = writer.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (output) {
            output.writeInt(bytes.length);
            output.write(bytes);
            output.flush();
        }
        logger.debug("OPI stand-in >>\n{}", writer);
    }

    private static Element child(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element) node).getTagName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
