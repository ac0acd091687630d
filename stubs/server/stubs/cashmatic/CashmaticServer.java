package stubs.cashmatic;

/*
 * STAND-IN for a Cashmatic cash machine's REST interface as the POS app calls it, for tests and
 * local runs only: an HTTP server (JDK com.sun.net.httpserver plus Gson) on 127.0.0.1 answering
 * POST <base>user/Login {username,password} with a token, and with "Authorization: Bearer <token>"
 * transaction/StartPayment and transaction/StartWithdrawal {amount (cents),reason,reference},
 * transaction/CancelPayment, device/ActiveTransaction and device/LastTransaction; every answer is
 * {code,message,data} (code 0 = done).
 *
 * A payment: after the customer's time (customerMillis) the customer has put in the smallest
 * note or coin that covers the amount (20 EUR for 12.80 EUR) and the machine pays the change out
 * of its cash box; what it cannot pay out is notDispensed. Cancelled before the customer paid,
 * the transaction ends "cancel" with nothing inserted. A withdrawal pays the amount out. While a
 * transaction runs, ActiveTransaction shows it, else operation "idle".
 * Login and cash box float from the data file (default stubs/data/cashmatic/cashmatic.json).
 *
 * Start: java stubs.cashmatic.CashmaticServer [port (50301)] [data file]
 * POS setting (device configuration specialParams): "pos.cashmatic.url": "http://cashier:secret@127.0.0.1:50301/api/"
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.cash.CashBox;

public class CashmaticServer {
    private static final Logger logger = LoggerFactory.getLogger(CashmaticServer.class);

    public static final int DEFAULT_PORT = 50301;
    private static final long TOKEN_MILLIS = 15 * 60 * 1000;

    /** One device transaction, with the field names the POS reads. */
    static class Transaction {
        long id;
        String end;
        String operation;
        String operationInfo;
        String currency = "EUR";
        int dispensed;
        int requested;
        int inserted;
        int notDispensed;
        String reference;
        String reason;
    }

    private final String user;
    private final String password;
    private final CashBox cashBox;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Long> tokens = new HashMap<>();
    private volatile long customerMillis = 300;
    private long nextId = 1;
    private Transaction active;
    private Transaction last;
    private HttpServer httpServer;
    private ScheduledExecutorService machine;

    public CashmaticServer(File dataFile) throws IOException {
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        this.user = data.get("user").getAsString();
        this.password = data.get("password").getAsString();
        this.cashBox = CashBox.read(dataFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/cashmatic/cashmatic.json");
        CashmaticServer server = new CashmaticServer(data);
        server.start(port);
        System.out.println("Cashmatic stand-in on http://" + server.user + ":" + server.password + "@127.0.0.1:" + server.getPort() + "/api/");
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        machine = Executors.newSingleThreadScheduledExecutor();
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        logger.info("Cashmatic stand-in listening on port {}", getPort());
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            machine.shutdownNow();
            httpServer = null;
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public CashBox getCashBox() {
        return cashBox;
    }

    /** How long the customer takes at the machine before a payment is paid. */
    public void setCustomerMillis(long customerMillis) {
        this.customerMillis = customerMillis;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
            } else if (path.endsWith("/user/Login")) {
                JsonObject login = gson.fromJson(body, JsonObject.class);
                if (login != null && login.has("username") && user.equals(login.get("username").getAsString())
                        && login.has("password") && password.equals(login.get("password").getAsString())) {
                    String token = UUID.randomUUID().toString();
                    synchronized (this) {
                        tokens.put(token, System.currentTimeMillis() + TOKEN_MILLIS);
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("token", token);
                    send(exchange, 200, answer(0, "OK", data));
                } else {
                    send(exchange, 200, answer(1, "Invalid username or password", null));
                }
            } else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, null);
            } else if (path.endsWith("/transaction/StartPayment") || path.endsWith("/transaction/StartWithdrawal")) {
                send(exchange, 200, start(path.endsWith("StartPayment") ? "payment" : "withdrawal", gson.fromJson(body, JsonObject.class)));
            } else if (path.endsWith("/transaction/CancelPayment")) {
                send(exchange, 200, cancel());
            } else if (path.endsWith("/device/ActiveTransaction")) {
                synchronized (this) {
                    Transaction idle = new Transaction();
                    idle.operation = "idle";
                    send(exchange, 200, answer(0, "OK", gson.toJsonTree(active != null ? active : idle)));
                }
            } else if (path.endsWith("/device/LastTransaction")) {
                synchronized (this) {
                    send(exchange, 200, last != null ? answer(0, "OK", gson.toJsonTree(last)) : answer(4, "No transaction", null));
                }
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            logger.warn("bad request", e);
            send(exchange, 400, null);
        }
    }

    private synchronized boolean authorized(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        Long expiry = tokens.get(header.substring("Bearer ".length()));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private synchronized JsonObject start(String operation, JsonObject request) {
        if (active != null) {
            return answer(3, "Device busy", null);
        }
        int amount = request.get("amount").getAsInt();
        if (amount <= 0) {
            return answer(2, "Invalid amount", null);
        }
        Transaction tx = new Transaction();
        tx.id = nextId++;
        tx.operation = operation;
        tx.requested = amount;
        tx.reference = request.has("reference") ? request.get("reference").getAsString() : null;
        tx.reason = request.has("reason") ? request.get("reason").getAsString() : null;
        active = tx;
        machine.schedule(() -> finish(tx), "payment".equals(operation) ? customerMillis : 100, TimeUnit.MILLISECONDS);
        logger.info("Cashmatic {} #{} of {} ({})", operation, tx.id, amount, tx.reference);
        return answer(0, "OK", null);
    }

    private synchronized void finish(Transaction tx) {
        if (active != tx) {
            return;
        }
        int payOut = tx.requested;
        if ("payment".equals(tx.operation)) {
            List<Integer> tender = CashBox.tenderFor(tx.requested);
            cashBox.insert(tender);
            tx.inserted = CashBox.sum(tender);
            payOut = tx.inserted - tx.requested;
        }
        tx.dispensed = cashBox.dispense(payOut);
        tx.notDispensed = payOut - tx.dispensed;
        tx.end = "normal";
        end(tx);
    }

    private synchronized JsonObject cancel() {
        if (active == null || !"payment".equals(active.operation)) {
            return answer(5, "No payment to cancel", null);
        }
        active.end = "cancel";
        end(active);
        return answer(0, "OK", null);
    }

    private void end(Transaction tx) {
        tx.operationInfo = tx.end;
        last = tx;
        active = null;
        logger.info("Cashmatic {} #{} ended {}: requested {} inserted {} dispensed {} notDispensed {}",
                tx.operation, tx.id, tx.end, tx.requested, tx.inserted, tx.dispensed, tx.notDispensed);
    }

    private JsonObject answer(int code, String message, com.google.gson.JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer != null ? gson.toJson(answer).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
