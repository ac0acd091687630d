package stubs.possocket;

/*
 * STAND-IN for the back office's websocket /posConnectSocket (the channel through which the back
 * office sends remote orders, bill lookups, pay-at-table payments and instant messages to a POS).
 *
 * The app opens the websocket on the same host and port as the back office's HTTP interface
 * (HostConfiguration.toWsUri of pos.portal.uri). The JDK HTTP server of the portal stand-in cannot
 * upgrade a connection, so this stand-in sits in front of it on that port: a connection whose
 * request line is "GET /posConnectSocket..." goes to a websocket server (Java-WebSocket), every
 * other connection is passed through to the portal stand-in unchanged.
 *
 * A POS connects with ?X-EH2POS-TenantId=..&X-EH2POS-AuthKey=..; the stand-in asks the portal
 * stand-in (ops015/deviceConfig with these headers) whether they belong to a paired device and
 * refuses the handshake if not. Requests: postPosOrderRequest, billBySession, payBillRequest,
 * instantMessageRequest, each with a msgId (added when missing). The answer must come back with
 * the same msgId under the matching name (postPosOrderResponse, billBySession, payBillResponse,
 * instantMessageResponse) and a status the back office knows; anything else is a protocol error.
 *
 * Start: PosSocketServer <port> <portal port>  (the portal stand-in runs on <portal port>, the app
 * is pointed at http://127.0.0.1:<port>). Each line typed on the console is sent as a request, e.g.
 * {"instantMessageRequest":{"message":"Hi","sender":"Office"}}, and the answer is printed.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosSocketServer {

    private static final Logger logger = LoggerFactory.getLogger(PosSocketServer.class);

    public static final String PATH = "/posConnectSocket";

    /** request name -> answer name and the statuses a back office accepts in it (empty: no status) */
    private static final Map<String, String> ANSWER = new HashMap<>();
    private static final Map<String, List<String>> STATUSES = new HashMap<>();

    static {
        ANSWER.put("postPosOrderRequest", "postPosOrderResponse");
        ANSWER.put("billBySession", "billBySession");
        ANSWER.put("payBillRequest", "payBillResponse");
        ANSWER.put("instantMessageRequest", "instantMessageResponse");
        STATUSES.put("postPosOrderResponse", Arrays.asList("ACCEPTED", "POS_REFUSED"));
        STATUSES.put("billBySession", Collections.emptyList());
        STATUSES.put("payBillResponse", Arrays.asList("SUCCESS", "WRONGAMOUNT", "ALREADYPAID", "OTHER"));
        STATUSES.put("instantMessageResponse", Arrays.asList("RECEIVED"));
    }

    private final int portalPort;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<WebSocket> poses = new CopyOnWriteArrayList<>();
    private final Map<String, String> expected = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<JsonObject>> answers = new ConcurrentHashMap<>();
    private final AtomicLong msgIds = new AtomicLong();
    private ServerSocket front;
    private Sockets sockets;

    public PosSocketServer(int portalPort) {
        this.portalPort = portalPort;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        int portal = args.length > 1 ? Integer.parseInt(args[1]) : 18444;
        PosSocketServer server = new PosSocketServer(portal);
        server.start(port);
        System.out.println("back office websocket stand-in on ws://127.0.0.1:" + server.getPort() + PATH
                + ", other requests go to the portal stand-in on port " + portal + "; type a request per line");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                String name = request.keySet().iterator().next();
                System.out.println(server.request(name, request.getAsJsonObject(name), 60000));
            } catch (Exception e) {
                System.out.println("failed: " + e.getMessage());
            }
        }
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException, InterruptedException {
        sockets = new Sockets();
        sockets.setReuseAddr(true);
        sockets.start();
        sockets.started.await(10, TimeUnit.SECONDS);
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        executor.execute(this::accept);
        logger.info("websocket stand-in listening on port {} (portal on {})", getPort(), portalPort);
    }

    public synchronized void stop() throws IOException, InterruptedException {
        front.close();
        sockets.stop(1000);
        executor.shutdownNow();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    /** Waits until a POS is connected. */
    public boolean awaitPos(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (poses.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return !poses.isEmpty();
    }

    /**
     * Sends the request to the connected POSes and returns the body of the first answer, or null
     * when none came in time. A malformed answer throws IllegalStateException.
     */
    public JsonObject request(String name, JsonObject body, long timeoutMillis) throws Exception {
        if (!ANSWER.containsKey(name)) {
            throw new IllegalArgumentException("the back office sends no " + name);
        }
        if (!body.has("msgId")) {
            body.addProperty("msgId", String.valueOf(msgIds.incrementAndGet()));
        }
        String msgId = body.get("msgId").getAsString();
        CompletableFuture<JsonObject> answer = new CompletableFuture<>();
        answers.put(msgId, answer);
        expected.put(msgId, ANSWER.get(name));
        JsonObject message = new JsonObject();
        message.add(name, body);
        for (WebSocket pos : poses) {
            pos.send(message.toString());
        }
        try {
            return answer.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            return null;
        } catch (java.util.concurrent.ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            answers.remove(msgId);
            expected.remove(msgId);
        }
    }

    private void answered(WebSocket pos, String text) {
        logger.info("answer from {}: {}", pos.getAttachment(), text);
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String name = message.keySet().iterator().next();
        JsonObject body = message.getAsJsonObject(name);
        String msgId = body.has("msgId") ? body.get("msgId").getAsString() : null;
        CompletableFuture<JsonObject> answer = msgId == null ? null : answers.get(msgId);
        if (answer == null) {
            logger.warn("answer to no open request: {}", text);
            return;
        }
        JsonElement status = body.get("status");
        if (!name.equals(expected.get(msgId))) {
            answer.completeExceptionally(new IllegalStateException("expected " + expected.get(msgId) + " but got " + name));
        } else if (!STATUSES.get(name).isEmpty() && (status == null || !STATUSES.get(name).contains(status.getAsString()))) {
            answer.completeExceptionally(new IllegalStateException("unknown status in " + text));
        } else {
            answer.complete(body);
        }
    }

    /** The POS (store/pos) the credentials of a connect belong to, as the portal stand-in sees them; null if unknown. */
    private String paired(String tenantId, String authKey) throws IOException {
        HttpURLConnection portal = (HttpURLConnection) new URL("http://127.0.0.1:" + portalPort + "/if/posconnect/ops015/deviceConfig").openConnection();
        portal.setRequestProperty("X-EH2POS-TenantId", tenantId);
        portal.setRequestProperty("X-EH2POS-AuthKey", authKey);
        if (portal.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = portal.getInputStream()) {
            JsonObject pos = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("deviceConfig").getAsJsonObject("pos");
            return pos.getAsJsonObject("store").get("number").getAsLong() + "/" + pos.get("posNumber").getAsLong();
        }
    }

    private class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
                throws InvalidDataException {
            ServerHandshakeBuilder answer = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            Map<String, String> query = new HashMap<>();
            String resource = request.getResourceDescriptor();
            if (resource.indexOf('?') > 0) {
                for (String pair : resource.substring(resource.indexOf('?') + 1).split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                            nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            String pos;
            try {
                pos = query.containsKey("X-EH2POS-TenantId") && query.containsKey("X-EH2POS-AuthKey")
                        ? paired(query.get("X-EH2POS-TenantId"), query.get("X-EH2POS-AuthKey")) : null;
            } catch (IOException e) {
                throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "portal not reachable: " + e);
            }
            if (pos == null) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown credentials");
            }
            conn.setAttachment(pos);
            return answer;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            logger.info("POS {} connected", (Object) conn.getAttachment());
            poses.add(conn);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            logger.info("POS {} disconnected ({} {})", conn.getAttachment(), code, reason);
            poses.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            answered(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            logger.warn("websocket error", ex);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ------------------------------------------------------------------ the shared port

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> route(client));
            } catch (IOException e) {
                if (!front.isClosed()) {
                    logger.warn("accept failed", e);
                }
            }
        }
    }

    /** Reads the request line, then joins the connection to the websocket server or the portal. */
    private void route(Socket client) {
        try (Socket c = client) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                line.write(b);
                if (b == '\n') {
                    break;
                }
            }
            String requestLine = line.toString(StandardCharsets.ISO_8859_1);
            boolean socket = requestLine.startsWith("GET " + PATH + "?") || requestLine.startsWith("GET " + PATH + " ");
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), socket ? sockets.getPort() : portalPort)) {
                server.getOutputStream().write(line.toByteArray());
                executor.execute(() -> copy(client, server));
                copy(server, client);
            }
        } catch (IOException e) {
            logger.debug("connection ended", e);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            logger.debug("copy ended", e);
        }
    }
}
