package stubs.timeclock;

/*
 * STAND-IN for the staff time-clock server the POS books badge clockings at:
 * GET /zeiterfassung/getdata.php?table=zeiterfassung&df_name=..&df_serial=..&barcode=<badge id>
 * &typ=K|G&zeit=yyyy-MM-dd_HH:mm:ss&mandant=<mandant>&checksum=.. (K = clock in, G = clock out).
 *
 * It knows the staff of the data file (stubs/data/timeclock/staff.json: mandant, badge -> name),
 * keeps who is clocked in since when and a log of all bookings, and answers form-encoded
 * status=OK|ERROR&message=...; a refused booking (unknown badge or mandant, clocking in twice,
 * clocking out while not in, a malformed time or type) also carries beep=1.
 *
 * Start: TimeClockServer [port, default 18090] [staff file]; the app is pointed at it with
 * -Dpos.timeclock.uri=http://127.0.0.1:<port>.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeClockServer {

    private static final Logger logger = LoggerFactory.getLogger(TimeClockServer.class);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH:mm:ss");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    private final File staffFile;
    private final Map<String, LocalDateTime> clockedIn = new HashMap<>();
    private final List<String> bookings = new ArrayList<>();
    private HttpServer server;

    public TimeClockServer(File staffFile) {
        this.staffFile = staffFile;
    }

    public static void main(String[] args) throws IOException {
        TimeClockServer server = new TimeClockServer(new File(args.length > 1 ? args[1] : "stubs/data/timeclock/staff.json"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("time-clock stand-in on http://127.0.0.1:" + server.getPort());
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/zeiterfassung/getdata.php", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The accepted bookings, e.g. "Ben K 2026-12-17_08:00:00". */
    public synchronized List<String> getBookings() {
        return new ArrayList<>(bookings);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, String> answer;
        synchronized (this) {
            answer = book(query);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : answer.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        logger.info("{} -> {}", exchange.getRequestURI(), body);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, String> book(Map<String, String> query) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(staffFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!data.get("mandant").getAsString().equals(query.get("mandant"))) {
            return refused("Unbekannter Mandant " + query.get("mandant"));
        }
        String badge = query.getOrDefault("barcode", "").toUpperCase();
        String name = null;
        for (JsonElement member : data.getAsJsonArray("staff")) {
            if (badge.equals(member.getAsJsonObject().get("badge").getAsString().toUpperCase())) {
                name = member.getAsJsonObject().get("name").getAsString();
            }
        }
        if (name == null) {
            return refused("Unbekannter Ausweis " + badge);
        }
        LocalDateTime time;
        try {
            time = LocalDateTime.parse(query.getOrDefault("zeit", ""), TIME);
        } catch (DateTimeParseException e) {
            return refused("Ungültige Zeit " + query.get("zeit"));
        }
        String type = query.get("typ");
        if ("K".equals(type)) {
            if (clockedIn.containsKey(badge)) {
                return refused(name + " ist seit " + CLOCK.format(clockedIn.get(badge)) + " eingestempelt");
            }
            clockedIn.put(badge, time);
            bookings.add(name + " K " + TIME.format(time));
            return ok("Hallo " + name + ", Kommen " + CLOCK.format(time) + " gebucht");
        } else if ("G".equals(type)) {
            LocalDateTime since = clockedIn.remove(badge);
            if (since == null) {
                return refused(name + " ist nicht eingestempelt");
            }
            bookings.add(name + " G " + TIME.format(time));
            Duration worked = Duration.between(since, time);
            return ok("Tschüss " + name + ", Gehen " + CLOCK.format(time) + " gebucht ("
                    + String.format("%d:%02d", worked.toHours(), worked.toMinutesPart()) + " h)");
        }
        return refused("Ungültige Buchungsart " + type);
    }

    private static Map<String, String> ok(String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "OK");
        answer.put("message", message);
        return answer;
    }

    private static Map<String, String> refused(String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "ERROR");
        answer.put("message", message);
        answer.put("beep", "1");
        return answer;
    }
}
