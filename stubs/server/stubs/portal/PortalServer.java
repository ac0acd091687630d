/*
 * Serves the app's back-office calls over HTTP on the loopback address. handle reads the body and
 * runs route under the server's lock, so requests are handled one at a time; it turns BadRequest
 * into 400 and any other exception into 500. route lets crash reports, e-bill pages and pairing
 * through without credentials and resolves any other caller to a Device by its auth key and tenant
 * header. Shop data is read from portal.json and the files it names on every use. State is kept in
 * memory and written to state.json by the handlers that change it, and start first runs load to
 * restore State and the files received earlier.
 */
package stubs.portal;

/*
 * STAND-IN for the back office ("portal") of the POS app, for tests and local runs only; it is not
 * the real back office. A small HTTP server (JDK com.sun.net.httpserver plus Gson) on 127.0.0.1
 * that answers the calls the app makes under /if/posconnect/ with the JSON shapes the app's
 * HttpServerCommunication and Json*Unmarshaler classes read and write.
 *
 * It reads the shop it serves from a data folder (default stubs/data/portal): portal.json names
 * the tenant, the devices with their pairing codes (a device's pairing key is the tenant id in
 * four digits followed by its pairing code, e.g. 47111234) and device
 * configuration files, and the master data, online items, customers and online accounts files.
 * What it receives and its own state (pairings, shifts, balances, invoices) are kept in memory
 * and in a folder (default target/portal-data), and read back from there when it starts again.
 *
 * Start: java stubs.portal.PortalServer [port (18443)] [received-data folder] [data folder]
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalServer {
    private static final Logger logger = LoggerFactory.getLogger(PortalServer.class);

    public static final int DEFAULT_PORT = 18443;
    private static final String PREFIX = "/if/posconnect/";

    // Shift states of one POS as the back office keeps them.
    static final String CLOSED = "CLOSED";
    static final String OPENING = "OPENING";
    static final String OPEN = "OPEN";
    static final String CLOSE_PREPARING = "CLOSE_PREPARING";
    static final String CLOSING = "CLOSING";

    private static final List<String> CARD_PAYMENT_TYPES = Arrays.asList("CC", "DC", "SUMUP", "PAYTERMINAL");
    private static final List<String> BOOKED_TRANSACTION_TYPES = Arrays.asList("SALE", "ONLINEACCOUNTCHARGE", "CASHMANAGEMENT");

    private final File dataDirectory;
    private final File storeDirectory;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();
    /** For state.json, which leaves out what is null (Gson reads no JSON null into a JsonObject field). */
    private final Gson stateGson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private HttpServer httpServer;
    private ExecutorService executor;

    private State state = new State();
    /** Received transactions by "store/pos/bookingDate-shiftId-txId"; a resent transaction replaces the earlier copy. */
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private final Map<String, JsonObject> tseInformation = new LinkedHashMap<>();
    private final List<JsonElement> crashReports = new ArrayList<>();
    /** E-bill texts by their path "tenant/store/pos/yyyymmdd/shift/txId/key". */
    private final Map<String, String> eBills = new LinkedHashMap<>();

    /** What the back office keeps besides the received files; written to state.json. */
    static class State {
        Map<String, Pairing> pairings = new LinkedHashMap<>();
        Map<String, Shift> shifts = new LinkedHashMap<>();
        Map<String, Long> lastShiftIds = new LinkedHashMap<>();
        List<Shift> closedShifts = new ArrayList<>();
        Map<String, Account> accounts;
        Map<String, OnlinePayment> onlinePayments = new LinkedHashMap<>();
        List<JsonObject> customers;
        Map<String, Invoice> invoices = new LinkedHashMap<>();
        long lastBookingId;
        long lastArchiveId;
        long lastInvoiceNumber;
        long lastCrashReportId;
    }

    static class Pairing {
        String pairingCode;
        String authKey;
        String pairedAt;
        String deviceId;
        String deviceDescription;
        JsonObject request;
    }

    static class Shift {
        String pos;
        String state;
        long shiftId;
        String bookingDate;
        String cashierEmpNo;
        String openingBalance;
        boolean localOpen;
        String openedAt;
        String closedAt;
        JsonObject closeRequest;
        JsonObject closed;
    }

    static class Account {
        String scanCode;
        String type;
        String balance;
        String creditline;
        String customer;
        boolean active;
    }

    static class OnlinePayment {
        String status;
        String oldBalance;
        String newBalance;
    }

    static class Invoice {
        String invoiceNumber;
        String file;
    }

    /** One device of portal.json with the numbers of its configuration. */
    static class Device {
        String pairingCode;
        JsonObject entry;
        JsonObject configuration;
        JsonObject pos;

        String posKey() {
            return pos.getAsJsonObject("store").get("number").getAsLong() + "/" + pos.get("posNumber").getAsLong();
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public PortalServer(File dataDirectory, File storeDirectory) {
        this.dataDirectory = dataDirectory;
        this.storeDirectory = storeDirectory;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File store = new File(args.length > 1 ? args[1] : "target/portal-data");
        File data = new File(args.length > 2 ? args[2] : "stubs/data/portal");
        PortalServer server = new PortalServer(data, store);
        server.start(port);
        System.out.println("portal stand-in on http://127.0.0.1:" + server.getPort()
                + " (shop data " + data + ", received data in " + store + ")");
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        load();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.start();
        logger.info("portal stand-in listening on port {}", getPort());
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    // ------------------------------------------------------------------ what tests may look at

    public synchronized List<JsonObject> getTransactions() {
        return new ArrayList<>(transactions.values());
    }

    public synchronized Map<String, JsonObject> getTseInformation() {
        return new LinkedHashMap<>(tseInformation);
    }

    public synchronized List<JsonElement> getCrashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized Map<String, String> getEBills() {
        return new LinkedHashMap<>(eBills);
    }

    /** The shift state of a POS ("CLOSED" when it never opened). */
    public synchronized String getShiftState(long storeNumber, long posNumber) {
        Shift shift = state.shifts.get(storeNumber + "/" + posNumber);
        return shift == null ? CLOSED : shift.state;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) {
        try {
            Reply reply;
            try {
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (this) {
                    reply = route(exchange, body);
                }
            } catch (BadRequest e) {
                reply = error(400, e.getMessage());
            } catch (Exception e) {
                logger.error("failed answering " + exchange.getRequestURI(), e);
                reply = error(500, e.toString());
            }
            logger.info("{} {} -> {}", exchange.getRequestMethod(), exchange.getRequestURI(), reply.status);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                exchange.getResponseBody().write(reply.body);
            }
        } catch (IOException e) {
            logger.warn("could not answer " + exchange.getRequestURI(), e);
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (get && path.equals("/")) {
            return overview();
        }
        if (!path.startsWith(PREFIX)) {
            return error(404, "unknown path " + path);
        }
        String operation = path.substring(PREFIX.length());

        // Calls that carry no device credentials: the crash reporter and the e-bill page a
        // customer opens from the QR code.
        if (post && operation.equals("crash001/postCrash")) {
            return postCrash(exchange, body);
        }
        if (get && operation.startsWith("ebill001/ebill/")) {
            return showEBill(operation.substring("ebill001/ebill/".length()));
        }
        if (post && operation.equals("ops015/pair")) {
            return pair(exchange, body);
        }

        Device device = authenticate(exchange);
        if (device == null) {
            return error(401, "unknown credentials");
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (get && operation.equals("ops015/deviceConfig")) {
            return deviceConfig(device);
        } else if (get && operation.equals("ops015/masterData")) {
            return new Reply(200, "application/json; charset=UTF-8", Files.readAllBytes(dataFile(data().get("masterData").getAsString()).toPath()));
        } else if (post && operation.equals("ops015/opening")) {
            return opening(device);
        } else if (post && operation.equals("ops015/opened")) {
            return opened(device);
        } else if (post && operation.equals("ops015/localOpen")) {
            return localOpen(device, parse(body));
        } else if (post && operation.equals("ops015/closePreparing")) {
            return closeStep(device, OPEN, CLOSE_PREPARING);
        } else if (post && operation.equals("ops015/closing")) {
            return closeStep(device, CLOSE_PREPARING, CLOSING);
        } else if (post && operation.equals("ops015/closed")) {
            return closed(device, parse(body));
        } else if (post && operation.equals("tx008/postTx")) {
            return postTx(device, parse(body));
        } else if (post && operation.equals("tx008/postTseInfo")) {
            return postTseInfo(parse(body));
        } else if (post && operation.equals("tx008/postTseArchive")) {
            return postTseArchive(exchange, body);
        } else if (get && operation.equals("ops015/queryCustomer")) {
            return queryCustomer(query.get("search"));
        } else if (post && operation.equals("ops015/postCustomer")) {
            return postCustomer(parse(body));
        } else if (get && operation.startsWith("ops015/queryOnlineAccount/")) {
            return queryOnlineAccount(decode(operation.substring("ops015/queryOnlineAccount/".length())));
        } else if (post && operation.equals("ops015/payOnline")) {
            return payOnline(parse(body));
        } else if (post && operation.equals("ops015/chargeOnlineAccount")) {
            return chargeOnlineAccount(parse(body));
        } else if (get && operation.equals("ops015/querySingleItem")) {
            return querySingleItem(query.get("scancode"));
        } else if (post && operation.startsWith("ebill001/postEBill/")) {
            return postEBill(device, operation.substring("ebill001/postEBill/".length()), new String(body, charsetOf(exchange)));
        } else if (post && operation.equals("ebill001/generateInvoice")) {
            return generateInvoice(device, parse(body));
        } else if (get && operation.startsWith("ebill001/invoice/")) {
            return invoice(decode(operation.substring("ebill001/invoice/".length())));
        }
        return error(404, "unknown operation " + method + " " + operation);
    }

    // ------------------------------------------------------------------ pairing and credentials

    /**
     * The key a device is given is the tenant id in four digits followed by its pairing code
     * ("47111234"). The app keeps the first four characters as its tenant id and sends them as
     * X-EH2POS-TenantId, and sends the rest as pairingKey. The answer's authKey is issued here (a
     * new one on every pairing, which voids the one before); the app sends it back as
     * X-EH2POS-AuthKey with every later call.
     */
    private Reply pair(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request = object(parse(body), "pairingRequest");
        if (request == null) {
            throw new BadRequest("pairingRequest missing");
        }
        String code = string(request, "pairingKey");
        Device device = code == null ? null : findDevice(code);
        if (device == null || !isTenant(exchange.getRequestHeaders().getFirst("X-EH2POS-TenantId"))) {
            return error(401, "pairing key rejected");
        }
        Pairing pairing = new Pairing();
        pairing.pairingCode = code;
        pairing.authKey = UUID.randomUUID().toString().replace("-", "");
        pairing.pairedAt = LocalDateTime.now().toString();
        pairing.deviceId = string(request, "deviceId");
        pairing.deviceDescription = string(request, "deviceDescription");
        pairing.request = request;
        state.pairings.put(code, pairing);
        saveState();
        JsonObject result = new JsonObject();
        result.addProperty("authKey", pairing.authKey);
        return ok(wrap("pairResult", result));
    }

    /** The paired device whose tenant and issued auth key the request carries, or null. */
    private Device authenticate(HttpExchange exchange) throws IOException {
        String authKey = exchange.getRequestHeaders().getFirst("X-EH2POS-AuthKey");
        if (authKey == null || !isTenant(exchange.getRequestHeaders().getFirst("X-EH2POS-TenantId"))) {
            return null;
        }
        for (Pairing pairing : state.pairings.values()) {
            if (authKey.equals(pairing.authKey)) {
                return findDevice(pairing.pairingCode);
            }
        }
        return null;
    }

    /** Whether the tenant id a request carries (e.g. "4711" or "0042") is this tenant's. */
    private boolean isTenant(String tenant) throws IOException {
        return tenant != null && tenant.matches("[0-9]+") && Long.parseLong(tenant) == tenantId();
    }

    private Device findDevice(String pairingCode) throws IOException {
        for (JsonElement element : data().getAsJsonArray("devices")) {
            JsonObject entry = element.getAsJsonObject();
            if (pairingCode.equals(string(entry, "pairingCode"))) {
                Device device = new Device();
                device.pairingCode = string(entry, "pairingCode");
                device.entry = entry;
                device.configuration = readJson(dataFile(string(entry, "deviceConfig"))).getAsJsonObject();
                device.pos = object(device.configuration.getAsJsonObject("deviceConfig"), "pos");
                return device;
            }
        }
        return null;
    }

    /** The device's configuration file, with the description it gave when it paired. */
    private Reply deviceConfig(Device device) {
        JsonObject configuration = device.configuration.deepCopy();
        Pairing pairing = state.pairings.get(device.pairingCode);
        if (pairing.deviceDescription != null && !pairing.deviceDescription.trim().isEmpty()) {
            configuration.getAsJsonObject("deviceConfig").addProperty("deviceDescription", pairing.deviceDescription);
        }
        return ok(configuration);
    }

    // ------------------------------------------------------------------ shift

    /** The shift of the device's POS; null when there is none yet or the device has no POS. */
    private Shift currentShift(Device device) {
        return device.pos == null ? null : state.shifts.get(device.posKey());
    }

    private static String stateOf(Shift shift) {
        return shift == null ? CLOSED : shift.state;
    }

    private JsonObject openingData(Shift shift) {
        JsonObject opening = new JsonObject();
        opening.addProperty("bookingDate", shift.bookingDate);
        opening.addProperty("cashierEmpNo", shift.cashierEmpNo);
        opening.addProperty("openingBalance", shift.openingBalance);
        opening.addProperty("shiftId", shift.shiftId);
        return wrap("opening", opening);
    }

    /**
     * A closed POS gets a new shift prepared from its shiftPreparation entry (472 when the back
     * office does not prepare shifts on request); a prepared shift is handed out again; a shift
     * that is open or closing must be closed first (471).
     */
    private Reply opening(Device device) {
        if (device.pos == null) {
            return error(409, "device has no POS");
        }
        Shift shift = currentShift(device);
        String current = stateOf(shift);
        if (OPENING.equals(current)) {
            return ok(openingData(shift));
        }
        if (!CLOSED.equals(current)) {
            return error(471, "shift " + shift.shiftId + " is " + current + " and must be closed first");
        }
        JsonObject preparation = object(device.entry, "shiftPreparation");
        if (preparation == null || !preparation.has("prepareOnRequest") || !preparation.get("prepareOnRequest").getAsBoolean()) {
            return error(472, "no shift prepared for POS " + device.posKey());
        }
        Shift next = new Shift();
        next.pos = device.posKey();
        next.state = OPENING;
        next.shiftId = nextShiftId(device.posKey());
        next.bookingDate = preparation.has("bookingDate") && !preparation.get("bookingDate").isJsonNull()
                ? preparation.get("bookingDate").getAsString() : LocalDate.now().toString();
        next.cashierEmpNo = string(preparation, "cashierEmpNo");
        // The cash counted at the last close stays in the drawer and opens the next shift.
        next.openingBalance = shift != null && shift.closed != null
                ? string(shift.closed.getAsJsonObject("closed"), "cash") : string(preparation, "openingBalance");
        state.shifts.put(next.pos, next);
        saveState();
        return ok(openingData(next));
    }

    private long nextShiftId(String posKey) {
        Long last = state.lastShiftIds.get(posKey);
        long next = (last == null ? 0 : last) + 1;
        state.lastShiftIds.put(posKey, next);
        return next;
    }

    private Reply opened(Device device) {
        Shift shift = currentShift(device);
        if (OPENING.equals(stateOf(shift))) {
            shift.state = OPEN;
            shift.openedAt = LocalDateTime.now().toString();
            saveState();
        } else if (!OPEN.equals(stateOf(shift))) {
            return error(409, "no shift is being opened (state " + stateOf(shift) + ")");
        }
        JsonObject opened = new JsonObject();
        opened.addProperty("shiftId", shift.shiftId);
        return ok(wrap("opened", opened));
    }

    /**
     * The POS opens with its own booking date, cashier and opening balance (and, after an
     * emergency opening, its own shift id). Allowed only for a POS with mayOpenLocal (403) whose
     * shift is closed or only prepared (412 otherwise).
     */
    private Reply localOpen(Device device, JsonElement body) {
        if (device.pos == null || !device.pos.has("mayOpenLocal") || !device.pos.get("mayOpenLocal").getAsBoolean()) {
            return error(403, "local opening is not allowed for this device");
        }
        JsonObject request = object(body, "localOpenRequest");
        if (request == null || string(request, "bookingDate") == null || string(request, "cashierEmpNo") == null
                || string(request, "openingBalance") == null) {
            throw new BadRequest("localOpenRequest needs bookingDate, cashierEmpNo and openingBalance");
        }
        if (findCashier(device, string(request, "cashierEmpNo")) == null) {
            throw new BadRequest("unknown cashier " + string(request, "cashierEmpNo"));
        }
        Shift shift = currentShift(device);
        String current = stateOf(shift);
        if (!CLOSED.equals(current) && !OPENING.equals(current)) {
            return error(412, "shift " + shift.shiftId + " is " + current + " and must be closed first");
        }
        Shift local = new Shift();
        local.pos = device.posKey();
        local.state = OPENING;
        local.localOpen = true;
        if (request.has("shiftId") && !request.get("shiftId").isJsonNull()) {
            local.shiftId = request.get("shiftId").getAsLong();
        } else if (OPENING.equals(current)) {
            local.shiftId = shift.shiftId;
        } else {
            local.shiftId = nextShiftId(local.pos);
        }
        local.bookingDate = string(request, "bookingDate");
        local.cashierEmpNo = string(request, "cashierEmpNo");
        local.openingBalance = string(request, "openingBalance");
        state.shifts.put(local.pos, local);
        saveState();
        return ok(wrap("localOpen", openingData(local).get("opening")));
    }

    private JsonObject findCashier(Device device, String empNo) {
        JsonArray cashiers = device.pos.getAsJsonArray("cashiers");
        for (int i = 0; cashiers != null && i < cashiers.size(); i++) {
            if (empNo.equals(string(cashiers.get(i).getAsJsonObject(), "empNo"))) {
                return cashiers.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** closePreparing and closing: from one state to the next; a repeated call is answered again. */
    private Reply closeStep(Device device, String from, String to) {
        Shift shift = currentShift(device);
        String current = stateOf(shift);
        if (from.equals(current)) {
            shift.state = to;
            saveState();
        } else if (!to.equals(current)) {
            return error(409, "shift is " + current + ", expected " + from);
        }
        JsonObject step = new JsonObject();
        step.addProperty("shiftId", shift.shiftId);
        step.addProperty("state", shift.state);
        return ok(step);
    }

    /**
     * Closes the shift and answers its closing balance split into cash, card and misc (the sum of
     * the three is the closing balance). With counts ({"closeRequest":{closingBalance,
     * denomination}}, only for a POS with mayCloseLocal, 403 otherwise) the counted cash and card
     * amounts are taken and the rest of the closing balance is misc; without counts ({}) the
     * balances the back office expects from the opening balance and the received transactions of
     * the shift are taken. A repeated call on a closed shift gets the same answer.
     */
    private Reply closed(Device device, JsonElement body) {
        Shift shift = currentShift(device);
        String current = stateOf(shift);
        if (CLOSED.equals(current) && shift != null && shift.closed != null) {
            return ok(shift.closed);
        }
        if (!CLOSING.equals(current)) {
            return error(409, "shift is " + current + ", expected " + CLOSING);
        }
        JsonObject request = object(body, "closeRequest");
        if (request != null && (!device.pos.has("mayCloseLocal") || !device.pos.get("mayCloseLocal").getAsBoolean())) {
            return error(403, "closing with counted amounts is not allowed for this device");
        }
        Money money = new Money(device);
        BigDecimal expectedCash = money.amount(shift.openingBalance);
        BigDecimal expectedCard = BigDecimal.ZERO;
        BigDecimal expectedMisc = BigDecimal.ZERO;
        for (JsonObject transaction : transactions.values()) {
            JsonObject header = transaction.getAsJsonObject("header");
            JsonObject footer = object(transaction, "footer");
            if (!shift.pos.equals(header.get("storeNumber").getAsLong() + "/" + header.get("posNumber").getAsLong())
                    || header.get("shiftId").getAsLong() != shift.shiftId
                    || !BOOKED_TRANSACTION_TYPES.contains(string(header, "type"))
                    || footer == null || string(footer, "paymentType") == null || money.amount(string(footer, "amountGross")) == null) {
                continue;
            }
            BigDecimal amount = money.amount(string(footer, "amountGross"));
            String paymentType = string(footer, "paymentType");
            if ("CASH".equals(paymentType)) {
                expectedCash = expectedCash.add(amount);
            } else if (CARD_PAYMENT_TYPES.contains(paymentType)) {
                expectedCard = expectedCard.add(amount);
            } else {
                expectedMisc = expectedMisc.add(amount);
            }
        }
        BigDecimal cash;
        BigDecimal card;
        BigDecimal misc;
        BigDecimal closingBalance;
        if (request == null) {
            cash = expectedCash;
            card = expectedCard;
            misc = expectedMisc;
            closingBalance = cash.add(card).add(misc);
        } else {
            closingBalance = money.amount(string(request, "closingBalance"));
            if (closingBalance == null) {
                throw new BadRequest("closeRequest without closingBalance");
            }
            JsonObject denomination = object(request, "denomination");
            if (denomination == null) {
                card = expectedCard;
                misc = expectedMisc;
                cash = closingBalance.subtract(card).subtract(misc);
            } else {
                cash = BigDecimal.ZERO;
                card = BigDecimal.ZERO;
                for (Map.Entry<String, JsonElement> entry : denomination.entrySet()) {
                    BigDecimal value = money.amount(entry.getValue().getAsString());
                    if (value == null) {
                        continue;
                    }
                    if (CARD_PAYMENT_TYPES.contains(entry.getKey())) {
                        card = card.add(value);
                    } else if (money.amount(entry.getKey()) != null) {
                        cash = cash.add(value);
                    }
                }
                misc = closingBalance.subtract(cash).subtract(card);
            }
        }
        JsonObject closed = new JsonObject();
        closed.addProperty("closingBalance", money.format(closingBalance));
        closed.addProperty("cash", money.format(cash));
        closed.addProperty("card", money.format(card));
        closed.addProperty("misc", money.format(misc));
        shift.state = CLOSED;
        shift.closedAt = LocalDateTime.now().toString();
        shift.closeRequest = request;
        shift.closed = wrap("closed", closed);
        state.closedShifts.add(shift);
        saveState();
        return ok(shift.closed);
    }

    /** Amounts as the app writes them ("EUR 12.50"), in the currency of the device. */
    static class Money {
        final String currency;
        final int decimals;

        Money(Device device) {
            JsonObject engine = device.pos.getAsJsonObject("posEngineConfig");
            currency = engine.get("currencyUnit").getAsString();
            decimals = engine.get("numberOfDecimalPlaces").getAsInt();
        }

        /** The amount of "EUR 12.50", or null for null, "null" or text that is no amount. */
        BigDecimal amount(String text) {
            if (text == null || text.equals("null")) {
                return null;
            }
            String[] parts = text.trim().split("\\s+");
            if (parts.length != 2 || !parts[0].matches("[A-Z]{3}")) {
                return null;
            }
            try {
                return new BigDecimal(parts[1]);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String format(BigDecimal amount) {
            return currency + " " + amount.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        }
    }

    // ------------------------------------------------------------------ received data

    private Reply postTx(Device device, JsonElement body) throws IOException {
        JsonArray list = body.isJsonObject() ? body.getAsJsonObject().getAsJsonArray("transactions") : null;
        if (list == null) {
            throw new BadRequest("transactions missing");
        }
        int added = 0;
        for (JsonElement element : list) {
            JsonObject header = object(element, "header");
            if (header == null || !header.has("id") || !header.has("storeNumber") || !header.has("posNumber") || !header.has("shiftId")) {
                throw new BadRequest("transaction without header id, storeNumber, posNumber or shiftId");
            }
            String pos = header.get("storeNumber").getAsLong() + "/" + header.get("posNumber").getAsLong();
            if (device.pos == null || !pos.equals(device.posKey())) {
                return error(403, "transaction of POS " + pos + " sent by another device");
            }
        }
        for (JsonElement element : list) {
            JsonObject header = element.getAsJsonObject().getAsJsonObject("header");
            // each booking day's tx database starts its ids at 1 again: booking date and shift tell them apart
            String id = string(header, "bookingDate") + "-" + header.get("shiftId").getAsLong() + "-" + header.get("id").getAsString();
            if (transactions.put(device.posKey() + "/" + id, element.getAsJsonObject()) == null) {
                added++;
            }
            write(new File(storeDirectory, "transactions/" + device.posKey().replace('/', '-') + "/" + id + ".json"), gson.toJson(element));
        }
        JsonObject result = new JsonObject();
        result.addProperty("received", list.size());
        result.addProperty("new", added);
        return ok(wrap("postTx", result));
    }

    private Reply postTseInfo(JsonElement body) throws IOException {
        JsonObject info = object(body, "tseInfo");
        if (info == null || string(info, "serial") == null) {
            throw new BadRequest("tseInfo with serial missing");
        }
        String serial = string(info, "serial");
        tseInformation.put(serial, info);
        write(new File(storeDirectory, "tse/info-" + safeName(serial) + ".json"), gson.toJson(info));
        JsonObject result = new JsonObject();
        result.addProperty("serial", serial);
        return ok(wrap("postTseInfo", result));
    }

    /** Stores the archive and answers the CRC32 of what arrived, which the app compares. */
    private Reply postTseArchive(HttpExchange exchange, byte[] body) throws IOException {
        if (body.length == 0) {
            throw new BadRequest("empty archive");
        }
        String serial = exchange.getRequestHeaders().getFirst("X-EH2POS-serial");
        CRC32 crc = new CRC32();
        crc.update(body);
        long id = ++state.lastArchiveId;
        File file = new File(storeDirectory, "tse/archive-" + id + "-" + safeName(serial == null ? "unnamed" : serial));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        saveState();
        logger.info("TSE archive {} ({} bytes, CRC32 {} sent {}, type {})", file.getName(), body.length, crc.getValue(),
                exchange.getRequestHeaders().getFirst("X-EH2POS-CRC32"), exchange.getRequestHeaders().getFirst("X-EH2POS-clientId"));
        JsonObject result = new JsonObject();
        result.addProperty("upload", "ok");
        // As text: the app reads the answer into a Map (numbers would become doubles such as "1.0") and parses Long.valueOf("" + value).
        result.addProperty("id", String.valueOf(id));
        result.addProperty("crc32", String.valueOf(crc.getValue()));
        return ok(result);
    }

    /** ACRA's report (JSON); Basic authentication only when portal.json names a login. */
    private Reply postCrash(HttpExchange exchange, byte[] body) throws IOException {
        String login = string(data(), "crashReportLogin");
        if (login != null) {
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (login + ":" + string(data(), "crashReportPassword")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                return error(401, "crash report login rejected");
            }
        }
        String text = new String(body, StandardCharsets.UTF_8);
        JsonElement report;
        try {
            report = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            JsonObject raw = new JsonObject();
            raw.addProperty("raw", text);
            report = raw;
        }
        crashReports.add(report);
        long id = ++state.lastCrashReportId;
        write(new File(storeDirectory, "crash/report-" + id + ".json"), gson.toJson(report));
        saveState();
        JsonObject result = new JsonObject();
        result.addProperty("report", id);
        return ok(result);
    }

    // ------------------------------------------------------------------ customers

    private List<JsonObject> customers() throws IOException {
        if (state.customers == null) {
            state.customers = new ArrayList<>();
            for (JsonElement element : readJson(dataFile(data().get("customers").getAsString())).getAsJsonArray()) {
                state.customers.add(element.getAsJsonObject());
            }
        }
        return state.customers;
    }

    /** Customers whose name, number, e-mail or phone contains the search text, ignoring case. */
    private Reply queryCustomer(String search) throws IOException {
        String text = search == null ? "" : search.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject customer : customers()) {
            for (String field : new String[]{"name", "number", "email", "phone"}) {
                String value = string(customer, field);
                if (value != null && value.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(customer);
                    break;
                }
            }
        }
        return ok(found);
    }

    /**
     * Replaces the customer with the same id, or with the same number where it comes without id (as
     * the app sends an edited customer), or adds it with the next free id and number.
     */
    private Reply postCustomer(JsonElement body) throws IOException {
        if (!body.isJsonObject() || string(body.getAsJsonObject(), "name") == null) {
            throw new BadRequest("customer with name expected");
        }
        JsonObject customer = body.getAsJsonObject();
        List<JsonObject> customers = customers();
        long highestId = 0;
        long highestNumber = 0;
        int index = -1;
        for (int i = 0; i < customers.size(); i++) {
            JsonObject stored = customers.get(i);
            highestId = Math.max(highestId, longOf(stored, "id"));
            highestNumber = Math.max(highestNumber, longOf(stored, "number"));
            if (string(customer, "id") != null ? string(customer, "id").equals(string(stored, "id"))
                    : string(customer, "number") != null && string(customer, "number").equals(string(stored, "number"))) {
                index = i;
            }
        }
        if (index >= 0) {
            if (string(customer, "id") == null) {
                customer.add("id", customers.get(index).get("id"));
            }
            customers.set(index, customer);
        } else {
            if (string(customer, "id") == null) {
                customer.addProperty("id", highestId + 1);
            }
            if (string(customer, "number") == null) {
                customer.addProperty("number", highestNumber + 1);
            }
            customers.add(customer);
        }
        saveState();
        return ok(customer);
    }

    // ------------------------------------------------------------------ online accounts

    private Map<String, Account> accounts() throws IOException {
        if (state.accounts == null) {
            state.accounts = new LinkedHashMap<>();
            for (JsonElement element : readJson(dataFile(data().get("onlineAccounts").getAsString())).getAsJsonArray()) {
                Account account = gson.fromJson(element, Account.class);
                state.accounts.put(account.scanCode, account);
            }
        }
        return state.accounts;
    }

    private Reply queryOnlineAccount(String scanCode) throws IOException {
        Account account = accounts().get(scanCode);
        if (account == null) {
            return error(404, "unknown account " + scanCode);
        }
        JsonObject response = new JsonObject();
        response.addProperty("type", account.type);
        response.addProperty("scanCode", account.scanCode);
        response.addProperty("balance", account.balance);
        // zero in the balance's currency for an account without one (a voucher): the app reads it for every account
        response.addProperty("creditline", account.creditline != null ? account.creditline : account.balance.split(" ")[0] + " 0.00");
        response.addProperty("customer", account.customer);
        return ok(wrap("queryOnlineAccountResponse", response));
    }

    /**
     * An account pays the whole bill while balance plus credit line cover it. A voucher pays what
     * its balance covers (the app books newBalance - oldBalance as a voucher line on the bill); a
     * one-shot voucher is used up, whatever it did not cover is lost. A bill paid before with the
     * same account and amount gets SUCCESS_PREVIOUS; the refund of a bill (negative amount, as a
     * post-void sends it) is a booking of its own.
     */
    private Reply payOnline(JsonElement body) throws IOException {
        JsonObject request = object(body, "payOnlineRequest");
        if (request == null || string(request, "scanCode") == null || string(request, "grossAmount") == null) {
            throw new BadRequest("payOnlineRequest needs scanCode and grossAmount");
        }
        String scanCode = string(request, "scanCode");
        String paymentKey = scanCode + "/" + string(request, "billId") + "/" + string(request, "grossAmount");
        Account account = accounts().get(scanCode);
        OnlinePayment payment = new OnlinePayment();
        OnlinePayment previous = state.onlinePayments.get(paymentKey);
        if (account == null) {
            payment.status = "BAD_ACCOUNT";
        } else if (!account.active) {
            payment.status = "ACCOUNT_INACTIVE";
        } else if (previous != null) {
            payment.status = "SUCCESS_PREVIOUS";
            payment.oldBalance = previous.oldBalance;
            payment.newBalance = previous.newBalance;
        } else {
            String currency = string(request, "grossAmount").trim().split("\\s+")[0];
            BigDecimal gross = amountOf(string(request, "grossAmount"));
            BigDecimal balance = amountOf(account.balance);
            if ("Account".equals(account.type)) {
                BigDecimal creditline = account.creditline == null ? BigDecimal.ZERO : amountOf(account.creditline);
                payment.oldBalance = account.balance;
                if (gross.compareTo(balance.add(creditline)) > 0) {
                    payment.status = "NO_CREDIT";
                    payment.newBalance = account.balance;
                } else {
                    payment.status = "SUCCESS";
                    account.balance = currency + " " + balance.subtract(gross).toPlainString();
                    payment.newBalance = account.balance;
                }
            } else if (gross.signum() <= 0) {
                payment.status = "VOUCHER_NOCHARGE";
            } else if (balance.signum() <= 0) {
                payment.status = "VOUCHER_EMPTY";
            } else {
                BigDecimal paid = gross.min(balance);
                boolean oneShot = "VoucherOneshot".equals(account.type);
                payment.status = oneShot ? "SUCCESS_VOUCHER_ONESHOT" : "SUCCESS_VOUCHER";
                payment.oldBalance = account.balance;
                payment.newBalance = currency + " " + balance.subtract(paid).toPlainString();
                account.balance = oneShot ? currency + " " + BigDecimal.ZERO.setScale(balance.scale()).toPlainString() : payment.newBalance;
            }
            if (payment.status.startsWith("SUCCESS")) {
                state.onlinePayments.put(paymentKey, payment);
            }
        }
        saveState();
        JsonObject response = new JsonObject();
        response.addProperty("status", payment.status);
        response.addProperty("oldBalance", payment.oldBalance);
        response.addProperty("newBalance", payment.newBalance);
        return ok(wrap("payOnlineResponse", response));
    }

    private Reply chargeOnlineAccount(JsonElement body) throws IOException {
        JsonObject request = object(body, "chargeOnlineAccountRequest");
        if (request == null || string(request, "scanCode") == null || amountOf(string(request, "chargeAmount")) == null) {
            throw new BadRequest("chargeOnlineAccountRequest needs scanCode and chargeAmount");
        }
        Account account = accounts().get(string(request, "scanCode"));
        if (account == null) {
            return error(404, "unknown account " + string(request, "scanCode"));
        }
        if (!account.active || "VoucherOneshot".equals(account.type)) {
            return error(403, "account " + account.scanCode + " cannot be charged");
        }
        String currency = string(request, "chargeAmount").trim().split("\\s+")[0];
        String oldBalance = account.balance;
        account.balance = currency + " " + amountOf(oldBalance).add(amountOf(string(request, "chargeAmount"))).toPlainString();
        long bookingId = ++state.lastBookingId;
        saveState();
        JsonObject response = new JsonObject();
        response.addProperty("scanCode", account.scanCode);
        response.addProperty("oldBalance", oldBalance);
        response.addProperty("newBalance", account.balance);
        response.addProperty("chargeAmount", string(request, "chargeAmount"));
        response.addProperty("portalAccountBookingId", bookingId);
        return ok(wrap("chargeOnlineAccountResponse", response));
    }

    // ------------------------------------------------------------------ single item query

    /** PLUs carrying the scan code in the online items, else in the master data, with their products. */
    private Reply querySingleItem(String scanCode) throws IOException {
        if (scanCode == null) {
            throw new BadRequest("scancode missing");
        }
        JsonObject onlineItems = readJson(dataFile(data().get("onlineItems").getAsString())).getAsJsonObject();
        JsonObject masterData = readJson(dataFile(data().get("masterData").getAsString())).getAsJsonObject().getAsJsonObject("masterData");
        for (JsonObject catalogue : new JsonObject[]{onlineItems, masterData}) {
            JsonArray plus = new JsonArray();
            JsonArray products = new JsonArray();
            for (JsonElement element : catalogue.getAsJsonArray("plus")) {
                JsonArray scanCodes = element.getAsJsonObject().getAsJsonArray("scanCodes");
                if (scanCodes != null && scanCodes.contains(new com.google.gson.JsonPrimitive(scanCode))) {
                    plus.add(element);
                    for (JsonElement product : catalogue.getAsJsonArray("products")) {
                        if (product.getAsJsonObject().get("id").equals(element.getAsJsonObject().get("prodId")) && !products.contains(product)) {
                            products.add(product);
                        }
                    }
                }
            }
            if (plus.size() > 0) {
                JsonObject response = new JsonObject();
                response.add("products", products);
                response.add("plus", plus);
                return ok(wrap("querySingleItemResponse", response));
            }
        }
        return error(404, "no item with scan code " + scanCode);
    }

    // ------------------------------------------------------------------ e-bills and invoices

    private Reply postEBill(Device device, String path, String text) throws IOException {
        String[] segments = path.split("/");
        if (segments.length != 7) {
            throw new BadRequest("expected tenant/store/pos/yyyymmdd/shift/txId/key");
        }
        if (device.pos == null || !segments[0].equals(String.valueOf(tenantId()))
                || !(segments[1] + "/" + segments[2]).equals(device.posKey())) {
            return error(403, "e-bill of another tenant or POS");
        }
        eBills.put(path, text);
        write(new File(storeDirectory, "ebill/" + path + ".txt"), text);
        JsonObject result = new JsonObject();
        result.addProperty("ebill", path);
        return ok(wrap("postEBill", result));
    }

    /** The page behind the QR code of a receipt: the e-bill text if tenant, receipt and key match. */
    private Reply showEBill(String path) throws IOException {
        String text = eBills.get(path);
        File file = new File(storeDirectory, "ebill/" + path + ".txt");
        if (text == null && !path.contains("..") && file.isFile()) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        if (text == null) {
            return error(404, "no e-bill " + path);
        }
        return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the bill an invoice number (the same one again for the same bill, newlyCreated false)
     * and writes the invoice as PDF, which ebill001/invoice/{number} serves.
     */
    private Reply generateInvoice(Device device, JsonElement body) throws IOException {
        JsonObject request = object(body, "invoiceRequest");
        JsonObject customer = object(request, "customer");
        if (request == null || customer == null || string(customer, "name") == null || string(request, "txId") == null) {
            throw new BadRequest("invoiceRequest needs txId and a customer with name");
        }
        String pos = string(request, "storeNo") + "/" + string(request, "posNo");
        if (device.pos == null || !String.valueOf(tenantId()).equals(string(request, "tenantId")) || !pos.equals(device.posKey())) {
            return error(403, "invoice for another tenant or POS");
        }
        String bill = pos + "/" + string(request, "bookingDate") + "/" + string(request, "shiftId") + "/" + string(request, "txId");
        Invoice invoice = state.invoices.get(bill);
        boolean newlyCreated = invoice == null;
        if (newlyCreated) {
            invoice = new Invoice();
            invoice.invoiceNumber = LocalDate.now().getYear() + "-" + String.format("%05d", ++state.lastInvoiceNumber);
            invoice.file = "invoices/invoice-" + invoice.invoiceNumber + ".pdf";
            List<String> lines = new ArrayList<>();
            lines.add(string(data().getAsJsonObject("tenant"), "name"));
            lines.add("");
            lines.add("Rechnung " + invoice.invoiceNumber);
            lines.add("Datum: " + LocalDate.now());
            lines.add("");
            lines.add(string(customer, "name"));
            for (String field : new String[]{"postalAddress", "vatID"}) {
                if (string(customer, field) != null) {
                    lines.addAll(Arrays.asList(string(customer, field).split("\n")));
                }
            }
            lines.add("");
            if (string(request, "description") != null) {
                lines.add(string(request, "description"));
            }
            lines.add("Beleg " + bill);
            lines.add("Betrag: " + string(request, "totalGrossAmount"));
            lines.add("");
            if (string(request, "billContent") != null) {
                lines.addAll(Arrays.asList(string(request, "billContent").split("\r?\n")));
            }
            File file = new File(storeDirectory, invoice.file);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pdf(lines));
            state.invoices.put(bill, invoice);
            saveState();
        }
        JsonObject response = new JsonObject();
        response.addProperty("invoiceNumber", invoice.invoiceNumber);
        response.addProperty("newlyCreated", newlyCreated);
        return ok(wrap("generateInvoice", response));
    }

    private Reply invoice(String invoiceNumber) throws IOException {
        for (Invoice invoice : state.invoices.values()) {
            if (invoice.invoiceNumber.equals(invoiceNumber)) {
                return new Reply(200, "application/pdf", Files.readAllBytes(new File(storeDirectory, invoice.file).toPath()));
            }
        }
        return error(404, "no invoice " + invoiceNumber);
    }

    /** A plain PDF: Helvetica 10 pt, 64 lines a page, characters outside WinAnsi become '?'. */
    static byte[] pdf(List<String> lines) {
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size() || pages.isEmpty(); i += 64) {
            pages.add(lines.subList(Math.min(i, lines.size()), Math.min(i + 64, lines.size())));
        }
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add(latin("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(latin("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));
        objects.add(latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        for (int i = 0; i < pages.size(); i++) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.writeBytes(latin("BT /F1 10 Tf 12 TL 50 800 Td\n"));
            for (String line : pages.get(i)) {
                content.write('(');
                for (char c : line.toCharArray()) {
                    if (c == '(' || c == ')' || c == '\\') {
                        content.write('\\');
                        content.write(c);
                    } else if (c == '\u20ac') {
                        content.write(0x80);
                    } else {
                        content.write(c >= 32 && c < 256 && (c < 127 || c >= 160) ? c : '?');
                    }
                }
                content.writeBytes(latin(") '\n"));
            }
            content.writeBytes(latin("ET"));
            objects.add(latin("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>"));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.writeBytes(latin("<< /Length " + content.size() + " >>\nstream\n"));
            stream.writeBytes(content.toByteArray());
            stream.writeBytes(latin("\nendstream"));
            objects.add(stream.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(latin("%PDF-1.4\n"));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.writeBytes(latin((i + 1) + " 0 obj\n"));
            out.writeBytes(objects.get(i));
            out.writeBytes(latin("\nendobj\n"));
        }
        int xref = out.size();
        out.writeBytes(latin("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n"));
        for (int offset : offsets) {
            out.writeBytes(latin(String.format("%010d 00000 n \n", offset)));
        }
        out.writeBytes(latin("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n"));
        return out.toByteArray();
    }

    private static byte[] latin(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ back-office page

    /** The page the app's back-office menu opens: devices, shifts and what arrived. */
    private Reply overview() throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Back office (stand-in)</title></head><body>");
        html.append("<h1>").append(escape(string(data().getAsJsonObject("tenant"), "name"))).append(" (tenant ").append(tenantId()).append(")</h1>");
        html.append("<table border=\"1\"><tr><th>device</th><th>POS</th><th>paired</th><th>shift</th><th>state</th><th>booking date</th></tr>");
        for (JsonElement element : data().getAsJsonArray("devices")) {
            Device device = findDevice(string(element.getAsJsonObject(), "pairingCode"));
            Pairing pairing = state.pairings.get(device.pairingCode);
            Shift shift = device.pos == null ? null : currentShift(device);
            html.append("<tr><td>").append(escape(string(device.configuration.getAsJsonObject("deviceConfig"), "deviceDescription")))
                    .append("</td><td>").append(device.pos == null ? "-" : device.posKey())
                    .append("</td><td>").append(pairing == null ? "no" : escape(pairing.pairedAt + " " + pairing.deviceDescription))
                    .append("</td><td>").append(shift == null ? "-" : String.valueOf(shift.shiftId))
                    .append("</td><td>").append(stateOf(shift))
                    .append("</td><td>").append(shift == null ? "-" : escape(shift.bookingDate)).append("</td></tr>");
        }
        html.append("</table><p>").append(transactions.size()).append(" transactions, ").append(state.closedShifts.size())
                .append(" closed shifts, ").append(crashReports.size()).append(" crash reports, ").append(eBills.size())
                .append(" e-bills, ").append(state.invoices.size()).append(" invoices received.</p></body></html>");
        return new Reply(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ files and helpers

    static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private JsonObject data() throws IOException {
        return readJson(dataFile("portal.json")).getAsJsonObject();
    }

    private long tenantId() throws IOException {
        return data().getAsJsonObject("tenant").get("id").getAsLong();
    }

    private File dataFile(String name) {
        return new File(dataDirectory, name);
    }

    private static JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void saveState() {
        try {
            write(new File(storeDirectory, "state.json"), stateGson.toJson(state));
        } catch (IOException e) {
            logger.error("could not write state.json", e);
        }
    }

    /** Reads back the state and the received transactions, TSE information and e-bills. */
    private void load() throws IOException {
        File stateFile = new File(storeDirectory, "state.json");
        if (stateFile.isFile()) {
            state = stateGson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class);
        }
        File[] posDirectories = new File(storeDirectory, "transactions").listFiles();
        for (File posDirectory : posDirectories == null ? new File[0] : posDirectories) {
            File[] files = posDirectory.listFiles();
            Arrays.sort(files == null ? new File[0] : files);
            for (File file : files == null ? new File[0] : files) {
                JsonObject transaction = readJson(file).getAsJsonObject();
                transactions.put(posDirectory.getName().replace('-', '/') + "/" + file.getName().replace(".json", ""), transaction);
            }
        }
        File[] tseFiles = new File(storeDirectory, "tse").listFiles((directory, name) -> name.startsWith("info-"));
        for (File file : tseFiles == null ? new File[0] : tseFiles) {
            JsonObject info = readJson(file).getAsJsonObject();
            tseInformation.put(string(info, "serial"), info);
        }
        for (long id = 1; id <= state.lastCrashReportId; id++) {
            File file = new File(storeDirectory, "crash/report-" + id + ".json");
            if (file.isFile()) {
                crashReports.add(readJson(file));
            }
        }
        File eBillDirectory = new File(storeDirectory, "ebill");
        if (eBillDirectory.isDirectory()) {
            List<File> files = new ArrayList<>();
            Files.walk(eBillDirectory.toPath()).filter(Files::isRegularFile).forEach(p -> files.add(p.toFile()));
            Collections.sort(files);
            for (File file : files) {
                String path = eBillDirectory.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                eBills.put(path.substring(0, path.length() - ".txt".length()), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The charset that the request's Content-Type declares, UTF-8 where it declares none. */
    private static Charset charsetOf(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset=");
        return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + "charset=".length()).split(";")[0].trim());
    }

    /** The request body as JSON; an empty body is JSON null. */
    private static JsonElement parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new BadRequest("body is no JSON: " + e.getMessage());
        }
    }

    private static JsonObject object(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonElement value = element.getAsJsonObject().get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /** A member as text; absent and JSON null give null. */
    private static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long longOf(JsonObject object, String name) {
        String value = string(object, name);
        return value == null ? 0 : Long.parseLong(value);
    }

    private static BigDecimal amountOf(String money) {
        if (money == null) {
            return null;
        }
        String[] parts = money.trim().split("\\s+");
        try {
            return new BigDecimal(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            throw new BadRequest("no amount: " + money);
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(name, value);
        return wrapper;
    }

    private Reply ok(JsonElement body) {
        return new Reply(200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Reply(status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
