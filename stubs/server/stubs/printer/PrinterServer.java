package stubs.printer;

/*
 * STAND-IN for a network receipt printer / kitchen printer with a cash drawer on its kick port, for
 * tests and local runs only. It listens on 127.0.0.1 as a raw-socket ("port 9100") ESC/POS printer,
 * as the app's RawSocketCommunicationStrategy talks to it (device configuration printer or drawer URI
 * tcp://127.0.0.1:PORT): every connection is one job; the bytes it receives are appended to a file
 * (raw) and, decoded to readable text (decode), to the same file name plus ".txt".
 *
 * It answers the real-time status request DLE EOT n (0x10 0x04 n) with the status byte of an idle,
 * online printer with the drawer closed, and counts drawer pulses (ESC p m t1 t2, DLE DC4 fn m t).
 * stop() and start(port) switch it off and on again (a job sent while it is off gets "connection
 * refused", as a printer that is switched off).
 *
 * Start: java stubs.printer.PrinterServer [port (19100)] [output file (target/printer-PORT.bin)]
 *        more printers: further "port file" pairs, e.g. 19100 target/bill.bin 19101 target/kitchen.bin
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrinterServer {
    private static final Logger logger = LoggerFactory.getLogger(PrinterServer.class);

    public static final int DEFAULT_PORT = 19100;

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int FS = 0x1C;
    private static final int DLE = 0x10;
    private static final int EOT = 0x04;
    private static final int DC4 = 0x14;

    /** DLE EOT answers: fixed bits 0x12 set, nothing else (online, drawer closed, cover shut, paper present). */
    private static final int STATUS_IDLE = 0x12;

    /** The code page the app selects with ESC t 19 (PC858, with the euro sign). */
    private static final Charset PC858 = pc858();

    private final File outputFile;
    private final List<byte[]> jobs = new ArrayList<>();
    private int drawerPulses;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public PrinterServer(File outputFile) {
        this.outputFile = outputFile;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length == 0) {
            args = new String[] {String.valueOf(DEFAULT_PORT)};
        }
        for (int i = 0; i < args.length; i += 2) {
            int port = Integer.parseInt(args[i]);
            File file = new File(i + 1 < args.length ? args[i + 1] : "target/printer-" + port + ".bin");
            PrinterServer printer = new PrinterServer(file);
            printer.start(port);
            System.out.println("printer stand-in on tcp://127.0.0.1:" + printer.getPort() + " (raw data in " + file
                    + ", text in " + file + ".txt)");
        }
        // the printers run on daemon threads: keep the process until it is stopped (Ctrl-C)
        new java.util.concurrent.CountDownLatch(1).await();
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        if (outputFile.getParentFile() != null) {
            outputFile.getParentFile().mkdirs();
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        acceptThread = new Thread(() -> accept(socket), "printer-" + socket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        logger.info("printer stand-in listening on port {}", socket.getLocalPort());
    }

    /** Switches the printer off: connections are refused until start is called again. */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                logger.warn("closing printer socket failed", e);
            }
            serverSocket = null;
        }
    }

    public synchronized boolean isRunning() {
        return serverSocket != null;
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The jobs received so far, one entry a connection, in order of arrival. */
    public synchronized List<byte[]> getJobs() {
        return new ArrayList<>(jobs);
    }

    public synchronized int getDrawerPulses() {
        return drawerPulses;
    }

    /** Waits until at least count jobs have arrived or the time is up; returns the jobs received. */
    public synchronized List<byte[]> awaitJobs(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (jobs.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getJobs();
    }

    /** All jobs received so far, decoded to text, one after the other. */
    public synchronized String getText() {
        StringBuilder text = new StringBuilder();
        for (byte[] job : jobs) {
            text.append(decode(job));
        }
        return text.toString();
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                receive(client);
            } catch (SocketException e) {
                // closed by stop()
            } catch (IOException e) {
                logger.warn("printer connection failed", e);
            }
        }
    }

    /** Reads one job until the app closes the connection, answering status requests on the way. */
    private void receive(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        int scanned = 0;
        while ((read = in.read(buffer)) >= 0) {
            job.write(buffer, 0, read);
            byte[] received = job.toByteArray();
            // A real-time command: answered as soon as DLE EOT n has arrived, wherever it stands.
            for (; scanned + 2 < received.length; scanned++) {
                if (received[scanned] == DLE && received[scanned + 1] == EOT) {
                    out.write(STATUS_IDLE);
                    out.flush();
                }
            }
        }
        byte[] data = job.toByteArray();
        if (data.length == 0) {
            return;
        }
        String text = decode(data);
        synchronized (this) {
            jobs.add(data);
            drawerPulses += countDrawerPulses(data);
            try (FileOutputStream raw = new FileOutputStream(outputFile, true);
                    FileOutputStream readable = new FileOutputStream(outputFile.getPath() + ".txt", true)) {
                raw.write(data);
                readable.write(("==== job " + jobs.size() + " (" + data.length + " bytes)\n" + text + "\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            notifyAll();
        }
        logger.info("printer stand-in on port {} received {} bytes", client.getLocalPort(), data.length);
    }

    private static int countDrawerPulses(byte[] data) {
        int[] pulses = {0};
        walk(data, new StringBuilder(), pulses);
        return pulses[0];
    }

    /**
     * Turns ESC/POS bytes into readable text: printable characters (code page PC858) and line feeds
     * stay, commands are dropped, except those that put something on paper or move the drawer, which
     * become a marker in brackets: [CUT], [QR text], [BITMAP wxh], [LOGO n], [DRAWER pin 2|5].
     */
    public static String decode(byte[] data) {
        StringBuilder text = new StringBuilder();
        walk(data, text, new int[1]);
        return text.toString();
    }

    private static void walk(byte[] data, StringBuilder text, int[] drawerPulses) {
        String qrData = null;
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            if (b == ESC && i + 1 < data.length) {
                int command = data[i + 1] & 0xFF;
                switch (command) {
                    case '@':
                    case '2':
                        i += 2;
                        break;
                    case 'p':
                        drawerPulses[0]++;
                        text.append("[DRAWER pin ").append(arg(data, i + 2) == 1 || arg(data, i + 2) == '1' ? 5 : 2).append("]\n");
                        i += 5;
                        break;
                    case 'd':
                        for (int n = 0; n < arg(data, i + 2); n++) {
                            text.append('\n');
                        }
                        i += 3;
                        break;
                    default:
                        // ESC R/t/M/E/G/a/3/!/-/J and the other one-argument commands
                        i += 3;
                        break;
                }
            } else if (b == GS && i + 1 < data.length) {
                int command = data[i + 1] & 0xFF;
                if (command == 'V') {
                    int m = arg(data, i + 2);
                    text.append("[CUT]\n");
                    i += (m == 'A' || m == 'B' || m == 'a' || m == 'b') ? 4 : 3;
                } else if (command == '(') {
                    // GS ( fn pL pH d1..dk
                    int function = arg(data, i + 2);
                    int length = arg(data, i + 3) + 256 * arg(data, i + 4);
                    int start = i + 5;
                    if (function == 'k' && length >= 3 && arg(data, start) == '1') {
                        int qrFunction = arg(data, start + 1);
                        if (qrFunction == 'P') {
                            int end = Math.min(data.length, start + length);
                            qrData = start + 3 <= end ? new String(data, start + 3, end - start - 3, PC858) : "";
                        } else if (qrFunction == 'Q' && qrData != null) {
                            text.append("[QR ").append(qrData).append("]\n");
                        }
                    }
                    i = start + length;
                } else if (command == 'v' && arg(data, i + 2) == '0') {
                    // GS v 0 m xL xH yL yH d1..dk (raster bitmap)
                    int widthBytes = arg(data, i + 4) + 256 * arg(data, i + 5);
                    int height = arg(data, i + 6) + 256 * arg(data, i + 7);
                    text.append("[BITMAP ").append(widthBytes * 8).append('x').append(height).append("]\n");
                    i += 8 + widthBytes * height;
                } else {
                    // GS ! / GS B and the other one-argument commands
                    i += 3;
                }
            } else if (b == FS && i + 1 < data.length && (data[i + 1] & 0xFF) == 'p') {
                text.append("[LOGO ").append(arg(data, i + 2)).append("]\n");
                i += 4;
            } else if (b == DLE && i + 1 < data.length && (data[i + 1] & 0xFF) == EOT) {
                i += 3;
            } else if (b == DLE && i + 1 < data.length && (data[i + 1] & 0xFF) == DC4) {
                // DLE DC4 fn m t: real-time pulse (fn 1; the Sunmi printers take fn 0)
                int function = arg(data, i + 2);
                if (function == 0 || function == 1) {
                    drawerPulses[0]++;
                    text.append("[DRAWER pin ").append(arg(data, i + 3) == 1 ? 5 : 2).append("]\n");
                }
                i += 5;
            } else if (b == '\n' || b >= 0x20) {
                text.append(b == '\n' ? "\n" : new String(new byte[] {(byte) b}, PC858));
                i++;
            } else {
                // other control bytes (CR, HT, ...) put nothing readable on paper
                i++;
            }
        }
    }

    private static int arg(byte[] data, int index) {
        return index < data.length ? data[index] & 0xFF : 0;
    }

    private static Charset pc858() {
        try {
            return Charset.forName("IBM00858");
        } catch (RuntimeException e) {
            return Charset.forName("IBM850");
        }
    }
}
