package stubs.treuepass;

/*
 * STAND-IN for the online ordering web app (the page the POS shows in its WebView, which talks to
 * the connector the POS serves on TCP 1090 under /treuepass/...). It does what the page does: it
 * checks the connector (heartbeat), loads the tables, menus and articles the POS offers, reports
 * the newest order number, and places orders built from the POS's own article list (price per
 * article as the POS gave it). Like a browser it sends the CORS preflight (OPTIONS) before each
 * POST and refuses to go on when the answer does not allow its origin.
 *
 * Start: TreuepassWebApp [connector URL, default http://127.0.0.1:1090] [table article[:amount] ...]
 * Without an order it prints heartbeat, tables, menus and articles; with one it places it (not
 * paid, in house) and prints the POS's answer, e.g. "TreuepassWebApp http://127.0.0.1:1090 3 1:2 4".
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class TreuepassWebApp {

    private static final String ORIGIN = "https://pos.treuepass.app";

    private final String connector;
    private final AtomicInteger orderNumbers = new AtomicInteger(1000);

    public TreuepassWebApp(String connector) {
        this.connector = connector;
    }

    public static void main(String[] args) throws IOException {
        TreuepassWebApp app = new TreuepassWebApp(args.length > 0 ? args[0] : "http://127.0.0.1:1090");
        if (args.length > 2) {
            System.out.println(app.order(args[1], false, Arrays.copyOfRange(args, 2, args.length)));
        } else {
            System.out.println("heartbeat " + app.get("heartbeat"));
            System.out.println("tables " + app.get("tables"));
            System.out.println("menus " + app.get("menus"));
            System.out.println("articles " + app.get("articles"));
        }
    }

    public JsonElement get(String what) throws IOException {
        return JsonParser.parseString(call("GET", what, null));
    }

    /** The article of that id in the POS's article list, or null. */
    public JsonObject article(String id) throws IOException {
        for (JsonElement group : get("articles").getAsJsonArray()) {
            for (JsonElement article : group.getAsJsonObject().getAsJsonArray("articles")) {
                if (id.equals(article.getAsJsonObject().get("id").getAsString())) {
                    return article.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Places an in-house order for the table (null: to pick up) from "articleId[:amount]" items
     * priced as the POS's article list says; a paid order is paid online already. Reports the
     * order's number first, as the page does. Returns the POS's answer.
     */
    public JsonObject order(String table, boolean paid, String... items) throws IOException {
        int number = orderNumbers.incrementAndGet();
        JsonObject orderNumber = new JsonObject();
        orderNumber.addProperty("orderNumber", number);
        call("POST", "orderNumber", orderNumber.toString());

        JsonObject order = new JsonObject();
        order.addProperty("id", "web-" + number);
        order.addProperty("shortOrderId", String.valueOf(number));
        order.addProperty("orderType", table != null ? 0 : 1);
        order.addProperty("paymentType", paid ? 1 : 0);
        order.addProperty("isAlreadyPaid", paid);
        order.addProperty("table", table);
        order.addProperty("print", true);
        JsonArray lines = new JsonArray();
        for (String item : items) {
            String[] idAmount = item.split(":");
            JsonObject article = article(idAmount[0]);
            JsonObject line = new JsonObject();
            line.addProperty("article", idAmount[0]);
            line.addProperty("amount", idAmount.length > 1 ? Integer.parseInt(idAmount[1]) : 1);
            line.addProperty("grossPrice", article != null ? article.get("grossPrice").getAsInt() : 0);
            lines.add(line);
        }
        order.add("items", lines);
        return JsonParser.parseString(call("POST", "orders", order.toString())).getAsJsonObject();
    }

    private String call(String method, String what, String body) throws IOException {
        URL url = new URL(connector + "/treuepass/" + what);
        if (body != null) {
            HttpURLConnection preflight = open(url, "OPTIONS");
            preflight.setRequestProperty("Access-Control-Request-Method", method);
            preflight.setRequestProperty("Access-Control-Request-Headers", "content-type");
            preflight.getResponseCode();
            allowed(preflight);
        }
        HttpURLConnection request = open(url, method);
        if (body != null) {
            request.setDoOutput(true);
            request.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = request.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (request.getResponseCode() != 200) {
            throw new IOException(method + " " + url + " answered " + request.getResponseCode());
        }
        allowed(request);
        try (InputStream in = request.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection open(URL url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Origin", ORIGIN);
        connection.setRequestProperty("Connection", "close");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        return connection;
    }

    private static void allowed(HttpURLConnection answer) throws IOException {
        String origin = answer.getHeaderField("Access-Control-Allow-Origin");
        if (!"*".equals(origin) && !ORIGIN.equals(origin)) {
            throw new IOException("CORS: " + answer.getURL() + " does not allow " + ORIGIN);
        }
    }
}
