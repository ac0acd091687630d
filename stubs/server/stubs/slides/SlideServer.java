package stubs.slides;

/*
 * STAND-IN for the web server that holds the slide images of a screen show (the "url" of each slide
 * in a device configuration's "screenshow"), for tests and local runs only. A small HTTP server
 * (JDK com.sun.net.httpserver) on 127.0.0.1 that answers GET requests as a static web server does:
 *
 *   /<width>x<height>/<rrggbb>.png   a PNG image it makes: width x height pixels in that colour
 *   /<name>                          the file of that name in its folder (if one is given), e.g. a
 *                                    picture put there by hand
 *
 * with Content-Type, Content-Length, Last-Modified and ETag; anything else gets 404. It counts the
 * requests per path (getRequestCount), so a test can tell a download from a cache hit.
 *
 * Start: java stubs.slides.SlideServer [port (18480)] [folder]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlideServer {
    private static final Logger logger = LoggerFactory.getLogger(SlideServer.class);

    public static final int DEFAULT_PORT = 18480;

    private static final Pattern MADE_IMAGE = Pattern.compile("/([0-9]{1,4})x([0-9]{1,4})/([0-9a-fA-F]{6})\\.png");

    private final File folder;
    private final String startTime = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0));
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private HttpServer server;

    /** folder: where pictures served by name lie; null serves made images only */
    public SlideServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        SlideServer server = new SlideServer(args.length > 1 ? new File(args[1]) : null);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        logger.info("slide server on http://127.0.0.1:{}/ (e.g. /320x180/c0392b.png)", server.getPort());
    }

    /** starts on 127.0.0.1 at the port (0: a free one) */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** how many GET requests the path got so far */
    public int getRequestCount(String path) {
        return requests.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            requests.merge(path, 1, Integer::sum);
            Matcher made = MADE_IMAGE.matcher(path);
            File file = folder != null && path.matches("/[A-Za-z0-9._-]+") ? new File(folder, path.substring(1)) : null;
            if (made.matches() && Integer.parseInt(made.group(1)) > 0 && Integer.parseInt(made.group(2)) > 0) {
                send(exchange, 200, "image/png", png(Integer.parseInt(made.group(1)), Integer.parseInt(made.group(2)),
                        Integer.parseInt(made.group(3), 16)));
            } else if (file != null && file.isFile()) {
                String name = file.getName().toLowerCase();
                send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg",
                        Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", ("no image " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (status == 200) {
            CRC32 crc = new CRC32();
            crc.update(body);
            exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(crc.getValue()) + "\"");
            exchange.getResponseHeaders().set("Last-Modified", startTime);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** a PNG (8-bit RGB, no interlace) of one colour */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
