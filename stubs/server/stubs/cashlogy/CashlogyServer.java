package stubs.cashlogy;

/*
 * STAND-IN for a Cashlogy cash machine as the POS app reaches it, for tests and local runs only:
 * an SFTP server (Apache MINA SSHD) on 127.0.0.1 whose folder is the machine's exchange folder.
 * The POS writes a request file there, C<ticket>.azk ({"VentaRequest":[{ImporteTransaccion,
 * NumeroTicket,...}]}, a payment) or A<reference>.azk ({"AbonoRequest":[{ImporteTransaccion,
 * NumeroAbono,...}]}, a payout); the machine answers with C<ticket>.OK / .NOK (or A...), holding
 * {"VentaResponse":[...]} / {"AbonoResponse":[...]} with the amounts, which the POS polls for and
 * removes.
 *
 * A payment: after the customer's time (customerMillis) the customer has put in the smallest
 * note or coin that covers the amount (20 EUR for 12.80 EUR) and the machine pays the change out
 * of its cash box: ImporteCobrado = what was put in, ImportePagado = the change. A payout pays
 * the amount out. When the box cannot pay the change or payout exactly, the customer gets the
 * money back and the answer is .NOK with the reason.
 * Login and cash box float from the data file (default stubs/data/cashlogy/cashlogy.json).
 *
 * Start: java stubs.cashlogy.CashlogyServer [port (10022)] [exchange folder (target/cashlogy)] [data file]
 * POS setting (device configuration specialParams): "pos.cashlogy.url": "sftp://Admin:Admin@127.0.0.1:10022/"
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.cash.CashBox;

public class CashlogyServer {
    private static final Logger logger = LoggerFactory.getLogger(CashlogyServer.class);

    public static final int DEFAULT_PORT = 10022;

    private final File folder;
    private final String user;
    private final String password;
    private final CashBox cashBox;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** First time each request file was seen; it is answered customerMillis later. */
    private final Map<Path, Long> seen = new HashMap<>();
    private volatile long customerMillis = 300;
    private SshServer sshd;
    private ScheduledExecutorService machine;

    public CashlogyServer(File folder, File dataFile) throws IOException {
        this.folder = folder.getAbsoluteFile().toPath().normalize().toFile();
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        this.user = data.get("user").getAsString();
        this.password = data.get("password").getAsString();
        this.cashBox = CashBox.read(dataFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "target/cashlogy");
        File data = new File(args.length > 2 ? args[2] : "stubs/data/cashlogy/cashlogy.json");
        CashlogyServer server = new CashlogyServer(folder, data);
        server.start(port);
        System.out.println("Cashlogy stand-in on sftp://" + server.user + ":" + server.password + "@127.0.0.1:" + server.getPort()
                + "/ (exchange folder " + folder + ")");
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        Files.createDirectories(folder.toPath());
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toPath()));
        sshd.start();
        machine = Executors.newSingleThreadScheduledExecutor();
        machine.scheduleWithFixedDelay(this::work, 100, 100, TimeUnit.MILLISECONDS);
        logger.info("Cashlogy stand-in listening on port {}", getPort());
    }

    public synchronized void stop() throws IOException {
        if (sshd != null) {
            machine.shutdownNow();
            sshd.stop(true);
            sshd = null;
        }
    }

    public int getPort() {
        return sshd.getPort();
    }

    public CashBox getCashBox() {
        return cashBox;
    }

    /** How long the customer takes at the machine before a request is answered. */
    public void setCustomerMillis(long customerMillis) {
        this.customerMillis = customerMillis;
    }

    private void work() {
        List<Path> requests;
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            requests = files.filter(f -> f.getFileName().toString().endsWith(".azk")).collect(Collectors.toList());
        } catch (IOException e) {
            logger.warn("cannot read the exchange folder", e);
            return;
        }
        seen.keySet().retainAll(requests);
        long now = System.currentTimeMillis();
        for (Path request : requests) {
            Long first = seen.putIfAbsent(request, now);
            if (first != null && now - first >= customerMillis) {
                try {
                    answer(request);
                } catch (RuntimeException | IOException e) {
                    // a file still being written does not parse yet; it is tried again
                    logger.info("request {} not readable yet: {}", request.getFileName(), e.toString());
                }
            }
        }
    }

    private void answer(Path request) throws IOException {
        JsonObject json = gson.fromJson(new String(Files.readAllBytes(request), StandardCharsets.UTF_8), JsonObject.class);
        boolean payment = json.has("VentaRequest");
        JsonObject req = json.getAsJsonArray(payment ? "VentaRequest" : "AbonoRequest").get(0).getAsJsonObject();
        int amount = req.get("ImporteTransaccion").getAsInt();

        JsonObject res = new JsonObject();
        res.addProperty("ImporteTransaccion", amount);
        String message = "RESP:OK";
        int collected = 0;
        int paid = 0;
        if (payment) {
            res.addProperty("NumeroTicket", req.get("NumeroTicket").getAsString());
            List<Integer> tender = CashBox.tenderFor(amount);
            collected = CashBox.sum(tender);
            synchronized (cashBox) {
                cashBox.insert(tender);
                if (cashBox.changeFor(collected - amount) == null) {
                    cashBox.remove(tender);
                    message = "RESP:ERROR no change for " + (collected - amount) + ", money returned";
                    collected = 0;
                } else {
                    paid = cashBox.dispense(collected - amount);
                }
            }
        } else {
            res.addProperty("NumeroAbono", req.get("NumeroAbono").getAsString());
            if (req.has("NumeroTicketRelacionado")) {
                res.addProperty("NumeroTicketRelacionado", req.get("NumeroTicketRelacionado").getAsString());
            }
            synchronized (cashBox) {
                if (cashBox.changeFor(amount) == null) {
                    message = "RESP:ERROR cannot pay out " + amount;
                } else {
                    paid = cashBox.dispense(amount);
                }
            }
        }
        res.addProperty("ImporteCobrado", collected);
        res.addProperty("ImportePagado", paid);
        res.addProperty("MensajeError", message);

        JsonArray list = new JsonArray();
        list.add(res);
        JsonObject answer = new JsonObject();
        answer.add(payment ? "VentaResponse" : "AbonoResponse", list);

        String name = request.getFileName().toString();
        String base = name.substring(0, name.length() - ".azk".length());
        Path temporary = request.resolveSibling(base + ".tmp");
        Files.write(temporary, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        Files.delete(request);
        Files.move(temporary, request.resolveSibling(base + ("RESP:OK".equals(message) ? ".OK" : ".NOK")), StandardCopyOption.ATOMIC_MOVE);
        seen.remove(request);
        logger.info("Cashlogy {}: amount {} collected {} paid {} {}", name, amount, collected, paid, message);
    }
}
