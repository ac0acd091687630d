package stubs.tse;

/*
 * STAND-IN for the fiscal device (TSE, a SwissBit TSE) of the POS app, for tests and local runs
 * only; it is not a certified TSE. It speaks the transport of the app's
 * com.lorbedex.oos.pos.comm.fiscal.SwissBitTSE: JSON lines over TCP on 127.0.0.1, one request
 * {"op":...} per line, one answer {"ok":true|false, "error":..., ...} per line (the op table is
 * in SwissBitTSE's class comment).
 *
 * It keeps the device's state: initialised or not, admin PIN and admin session, registered
 * clients, open transactions, transaction and signature counters, the device time (set by
 * updateTime) and the log of everything it signed. setAdminPin on a new device initialises it:
 * it creates an EC key pair (P-256) and a self-signed certificate; the serial is the hex
 * SHA-256 of the public key. Every start/update/finish of a transaction is signed with that key
 * (SHA256withECDSA, plain r|s) over the line
 * "operation;clientId;processType;processData;txNum;sigNum;logTime;serial" (UTF-8).
 * exportArchive gives a tar of the certificate and one JSON log message per signature.
 * It can be set slow (every answer delayed) or failing (every operation fails, state Defect).
 * With a state folder the device state is saved there after every change and read back on start.
 *
 * Start: java stubs.tse.TseServer [port (8730)] [state folder (target/tse-data)] [--slow=ms]
 *        [--failing] [--production]; the app's TSE parameters (pos.tseParams) are then
 *        127.0.0.1:port with tseType SwissBit.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TseServer {
    private static final Logger logger = LoggerFactory.getLogger(TseServer.class);

    public static final int DEFAULT_PORT = 8730;
    static final String SIG_ALGO = "ecdsa-plain-SHA256";
    static final String LOG_TIME_FORMAT = "utcTime";
    static final long SELF_TEST_INTERVAL_MS = 25L * 60 * 60 * 1000;
    static final long CERTIFICATE_VALIDITY_MS = 5L * 365 * 24 * 60 * 60 * 1000;
    static final long SIGNATURE_CAPACITY = 20_000_000L;
    static final long STORAGE_CAPACITY_BYTES = 8L * 1024 * 1024;

    private final File stateDirectory;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private State state = new State();
    private final long poweredOnAt = System.currentTimeMillis();
    private boolean authenticated;
    private volatile long delayMs;
    private volatile boolean failing;
    private PrivateKey privateKey;
    private ServerSocket serverSocket;
    private final List<Socket> connections = new ArrayList<>();

    /** What the device keeps across power cycles (saved to the state folder). */
    static class State {
        boolean initialized;
        boolean development = true;
        String adminPin;
        String serial;
        String publicKey;
        String certificate;
        String privateKey;
        Long initializedAt;
        Long certificateExpires;
        Long lastSelfTestAt;
        long timeOffsetMs;
        long lastTxNo;
        long lastSigNo;
        Set<String> clients = new LinkedHashSet<>();
        Map<Long, String> openTransactions = new LinkedHashMap<>();
        List<LogMessage> log = new ArrayList<>();
    }

    /** One signed log message as it goes into the archive. */
    public static class LogMessage {
        public String operation;
        public String clientId;
        public String processType;
        public String processData;
        public long txNum;
        public long sigNum;
        public String logTime;
        public String serial;
        public String sigAlgo;
        public String sigValue;
    }

    /** A device kept only in memory. */
    public TseServer() {
        this(null);
    }

    /** A device whose state is kept in the folder (null: in memory only). */
    public TseServer(File stateDirectory) {
        this.stateDirectory = stateDirectory;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = DEFAULT_PORT;
        File folder = new File("target/tse-data");
        int positional = 0;
        long slow = 0;
        boolean fail = false;
        Boolean development = null;
        for (String arg : args) {
            if (arg.startsWith("--slow=")) {
                slow = Long.parseLong(arg.substring("--slow=".length()));
            } else if (arg.equals("--failing")) {
                fail = true;
            } else if (arg.equals("--production")) {
                development = false;
            } else if (positional++ == 0) {
                port = Integer.parseInt(arg);
            } else {
                folder = new File(arg);
            }
        }
        TseServer server = new TseServer(folder);
        server.setDelayMs(slow);
        server.setFailing(fail);
        server.start(port);
        if (development != null) {
            server.setDevelopment(development);
        }
        System.out.println("TSE stand-in on 127.0.0.1:" + server.getPort() + " (state in " + folder + ")"
                + " - app setting: tseType SwissBit, tseParams 127.0.0.1:" + server.getPort());
        // the connection threads are daemons: serve until the process is stopped
        Thread.currentThread().join();
    }

    /** Binds 127.0.0.1 only; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        load();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "tse-stand-in-" + serverSocket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        logger.info("TSE stand-in listening on port {}", getPort());
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            for (Socket socket : connections) {
                socket.close();
            }
        } catch (IOException e) {
            logger.warn("closing TSE stand-in: {}", e.toString());
        }
        connections.clear();
        serverSocket = null;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Every answer comes this many milliseconds late (a slow device). */
    public void setDelayMs(long delayMs) {
        this.delayMs = delayMs;
    }

    /** A failing device answers every operation with an error and reports state Defect. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized void setDevelopment(boolean development) {
        state.development = development;
        save();
    }

    /** Puts a new device into operation with this admin PIN, as its setAdminPin does (a device set up before). */
    public void initialize(String adminPin) {
        JsonObject request = new JsonObject();
        request.addProperty("op", "setAdminPin");
        request.addProperty("adminPin", adminPin);
        JsonObject answer = answer(request.toString());
        if (!answer.get("ok").getAsBoolean()) {
            throw new IllegalStateException(answer.get("error").getAsString());
        }
    }

    public synchronized boolean isInitialized() {
        return state.initialized;
    }

    public synchronized String getSerial() {
        return state.serial;
    }

    public synchronized Set<String> getClients() {
        return new LinkedHashSet<>(state.clients);
    }

    public synchronized List<LogMessage> getLog() {
        return new ArrayList<>(state.log);
    }

    private void acceptLoop() {
        ServerSocket listening = serverSocket;
        while (!listening.isClosed()) {
            try {
                final Socket socket = listening.accept();
                synchronized (this) {
                    connections.add(socket);
                }
                Thread thread = new Thread(() -> serve(socket), "tse-connection-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!listening.isClosed()) {
                    logger.warn("accept failed: {}", e.toString());
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                JsonObject answer = answer(line);
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                writer.write(answer.toString());
                writer.write("\n");
                writer.flush();
            }
        } catch (IOException | InterruptedException e) {
            logger.debug("connection ended: {}", e.toString());
        } finally {
            synchronized (this) {
                connections.remove(socket);
            }
        }
    }

    /** The answer to one request line. */
    JsonObject answer(String line) {
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
            String op = text(request, "op");
            logger.info("TSE {} {}", op, request);
            synchronized (this) {
                handle(op == null ? "" : op, request, answer);
            }
            answer.addProperty("ok", true);
        } catch (RuntimeException | GeneralSecurityException e) {
            logger.info("TSE request failed: {}", e.getMessage());
            answer = new JsonObject();
            answer.addProperty("ok", false);
            answer.addProperty("error", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return answer;
    }

    private void handle(String op, JsonObject request, JsonObject answer) throws GeneralSecurityException {
        if (failing && !op.equals("getState") && !op.equals("info")) {
            throw new IllegalStateException("TSE failure: device does not respond correctly");
        }
        switch (op) {
            case "setAdminPin": {
                String pin = required(request, "adminPin");
                if (!state.initialized) {
                    initialize();
                } else if (!authenticated) {
                    throw new IllegalStateException("admin not authenticated");
                }
                state.adminPin = pin;
                break;
            }
            case "authenticate":
                authenticated = state.initialized && required(request, "adminPin").equals(state.adminPin);
                answer.addProperty("authenticated", authenticated);
                break;
            case "logout":
                authenticated = false;
                break;
            case "registerClient":
                requireInitialized();
                state.clients.add(required(request, "clientId"));
                state.lastSelfTestAt = now();
                break;
            case "unregisterClient":
                state.clients.remove(required(request, "clientId"));
                break;
            case "startTransaction": {
                requireInitialized();
                String clientId = required(request, "clientId");
                long txNum = ++state.lastTxNo;
                state.openTransactions.put(txNum, clientId);
                sign("StartTransaction", txNum, clientId, request, answer);
                break;
            }
            case "updateTransaction":
            case "finishTransaction": {
                requireInitialized();
                String clientId = required(request, "clientId");
                long txNum = request.has("txNum") ? request.get("txNum").getAsLong() : -1;
                if (!clientId.equals(state.openTransactions.get(txNum))) {
                    throw new IllegalArgumentException("no open transaction " + txNum + " of client " + clientId);
                }
                if (op.equals("finishTransaction")) {
                    state.openTransactions.remove(txNum);
                }
                sign(op.equals("finishTransaction") ? "FinishTransaction" : "UpdateTransaction", txNum, clientId, request, answer);
                break;
            }
            case "getSerialNumber":
                put(answer, "serial", state.serial);
                break;
            case "getPublicKey":
                put(answer, "publicKey", state.publicKey);
                break;
            case "getCertificate":
                put(answer, "certificate", state.certificate);
                break;
            case "getState":
                answer.addProperty("state", deviceState());
                break;
            case "info":
                info(answer);
                break;
            case "exportArchive":
                answer.addProperty("data", Base64.getEncoder().encodeToString(archive()));
                break;
            case "updateTime":
                if (!request.has("time")) {
                    throw new IllegalArgumentException("time missing");
                }
                state.timeOffsetMs = request.get("time").getAsLong() - System.currentTimeMillis();
                break;
            default:
                throw new IllegalArgumentException("unknown operation '" + op + "'");
        }
        save();
    }

    /** Creates the key pair and the self-signed certificate of the device. */
    private void initialize() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        privateKey = keyPair.getPrivate();
        ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
        byte[] point = new byte[65];
        point[0] = 4;
        copyUnsigned(publicKey.getW().getAffineX(), point, 1);
        copyUnsigned(publicKey.getW().getAffineY(), point, 33);
        long now = now();
        state.initialized = true;
        state.serial = hex(MessageDigest.getInstance("SHA-256").digest(point));
        state.publicKey = Base64.getEncoder().encodeToString(point);
        state.privateKey = Base64.getEncoder().encodeToString(privateKey.getEncoded());
        state.initializedAt = now;
        state.certificateExpires = now + CERTIFICATE_VALIDITY_MS;
        state.certificate = Base64.getEncoder().encodeToString(certificate(keyPair, now));
        state.lastSelfTestAt = now;
        logger.info("TSE initialised, serial {}", state.serial);
    }

    private byte[] certificate(KeyPair keyPair, long now) throws GeneralSecurityException {
        try {
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
            X500Name name = new X500Name("CN=TSE " + state.serial.substring(0, 16) + ",O=TSE stand-in");
            V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
            generator.setSerialNumber(new ASN1Integer(now));
            generator.setIssuer(name);
            generator.setSubject(name);
            generator.setStartDate(new Time(new Date(now)));
            generator.setEndDate(new Time(new Date(state.certificateExpires)));
            generator.setSignature(algorithm);
            generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
            TBSCertificate tbs = generator.generateTBSCertificate();
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(tbs.getEncoded());
            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(tbs);
            certificate.add(algorithm);
            certificate.add(new DERBitString(signer.sign()));
            return new DERSequence(certificate).getEncoded();
        } catch (IOException e) {
            throw new GeneralSecurityException("certificate encoding failed", e);
        }
    }

    private void sign(String operation, long txNum, String clientId, JsonObject request, JsonObject answer)
            throws GeneralSecurityException {
        LogMessage message = new LogMessage();
        message.operation = operation;
        message.clientId = clientId;
        message.processType = text(request, "processType") == null ? "" : text(request, "processType");
        message.processData = text(request, "processData") == null ? "" : text(request, "processData");
        message.txNum = txNum;
        message.sigNum = ++state.lastSigNo;
        message.logTime = utc(now());
        message.serial = state.serial;
        message.sigAlgo = SIG_ALGO;
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(privateKey());
        signer.update(signedLine(message).getBytes(StandardCharsets.UTF_8));
        ASN1Sequence der = ASN1Sequence.getInstance(signer.sign());
        byte[] plain = new byte[64];
        copyUnsigned(ASN1Integer.getInstance(der.getObjectAt(0)).getValue(), plain, 0);
        copyUnsigned(ASN1Integer.getInstance(der.getObjectAt(1)).getValue(), plain, 32);
        message.sigValue = Base64.getEncoder().encodeToString(plain);
        state.log.add(message);
        answer.addProperty("txNum", message.txNum);
        answer.addProperty("sigNum", message.sigNum);
        answer.addProperty("sigValue", message.sigValue);
        answer.addProperty("sigTimestamp", message.logTime);
        answer.addProperty("sigAlgo", message.sigAlgo);
        answer.addProperty("logTimeFormat", LOG_TIME_FORMAT);
        answer.addProperty("serial", message.serial);
    }

    /** The text a log message's signature is over. */
    public static String signedLine(LogMessage m) {
        return m.operation + ";" + m.clientId + ";" + m.processType + ";" + m.processData + ";" + m.txNum + ";"
                + m.sigNum + ";" + m.logTime + ";" + m.serial;
    }

    private void info(JsonObject answer) {
        put(answer, "serial", state.serial);
        put(answer, "publicKey", state.publicKey);
        put(answer, "certificate", state.certificate);
        answer.addProperty("description", "SwissBit TSE stand-in" + (state.development ? " (development)" : ""));
        answer.addProperty("version", "stand-in 1.0");
        put(answer, "initializedAt", state.initializedAt);
        put(answer, "certificateExpires", state.certificateExpires);
        answer.addProperty("isDevelopment", state.development);
        answer.addProperty("state", deviceState());
        answer.addProperty("stateDetail", failing ? "device failure" : state.initialized
                ? state.clients.size() + " client(s) registered, " + state.openTransactions.size() + " open transaction(s)"
                : "not initialised");
        answer.addProperty("lastTxNo", state.lastTxNo);
        answer.addProperty("lastSigNo", state.lastSigNo);
        long used = 0;
        for (LogMessage message : state.log) {
            used += gson.toJson(message).length();
        }
        answer.addProperty("storageFree", BigDecimal.valueOf(100 * (STORAGE_CAPACITY_BYTES - used))
                .divide(BigDecimal.valueOf(STORAGE_CAPACITY_BYTES), 2, RoundingMode.DOWN).toPlainString());
        answer.addProperty("signaturesFree", SIGNATURE_CAPACITY - state.lastSigNo);
        long lastSelfTest = state.lastSelfTestAt == null ? poweredOnAt : Math.max(state.lastSelfTestAt, poweredOnAt);
        answer.addProperty("nextSelfTestIn", lastSelfTest + SELF_TEST_INTERVAL_MS);
        answer.addProperty("logTimeFormat", LOG_TIME_FORMAT);
    }

    private String deviceState() {
        if (failing) {
            return "Defect";
        }
        if (!state.initialized) {
            return "NeedsInitialization";
        }
        return now() > state.certificateExpires ? "Expired" : "Ok";
    }

    /** A tar (ustar) of the certificate and one JSON file per signed log message. */
    private byte[] archive() {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        long now = now();
        if (state.certificate != null) {
            tarEntry(tar, state.serial + "_X509.cer", Base64.getDecoder().decode(state.certificate), now);
        }
        for (LogMessage m : state.log) {
            String name = "Log-Tra_No-" + m.txNum + "_Sig-" + m.sigNum + "_" + m.operation + "_Client-" + m.clientId + ".log";
            tarEntry(tar, name, gson.toJson(m).getBytes(StandardCharsets.UTF_8), now);
        }
        tar.write(new byte[1024], 0, 1024);
        return tar.toByteArray();
    }

    private static void tarEntry(ByteArrayOutputStream tar, String name, byte[] data, long time) {
        byte[] header = new byte[512];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, header, 0, Math.min(nameBytes.length, 99));
        octal(header, 100, 8, 0644);
        octal(header, 108, 8, 0);
        octal(header, 116, 8, 0);
        octal(header, 124, 12, data.length);
        octal(header, 136, 12, time / 1000);
        header[156] = '0';
        System.arraycopy("ustar\u000000".getBytes(StandardCharsets.US_ASCII), 0, header, 257, 8);
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        long sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        octal(header, 148, 7, sum);
        tar.write(header, 0, 512);
        tar.write(data, 0, data.length);
        int padding = (512 - data.length % 512) % 512;
        tar.write(new byte[padding], 0, padding);
    }

    private static void octal(byte[] header, int offset, int length, long value) {
        String digits = Long.toOctalString(value);
        while (digits.length() < length - 1) {
            digits = "0" + digits;
        }
        System.arraycopy(digits.getBytes(StandardCharsets.US_ASCII), 0, header, offset, length - 1);
    }

    private void requireInitialized() {
        if (!state.initialized) {
            throw new IllegalStateException("TSE not initialised");
        }
    }

    private PrivateKey privateKey() throws GeneralSecurityException {
        if (privateKey == null) {
            privateKey = KeyFactory.getInstance("EC")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(state.privateKey)));
        }
        return privateKey;
    }

    /** The device time: the machine's clock moved by the last updateTime. */
    private long now() {
        return System.currentTimeMillis() + state.timeOffsetMs;
    }

    private static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** Leaves out what the device does not have (the connector reads a JSON null as the text "null"). */
    private static void put(JsonObject answer, String name, Object value) {
        if (value instanceof String) {
            answer.addProperty(name, (String) value);
        } else if (value != null) {
            answer.addProperty(name, (Number) value);
        }
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : null;
    }

    private static String required(JsonObject request, String name) {
        String value = text(request, name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " missing");
        }
        return value;
    }

    private static void copyUnsigned(BigInteger value, byte[] target, int offset) {
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, target, offset + 32 - length, length);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private void load() throws IOException {
        File file = stateFile();
        if (file != null && file.isFile()) {
            state = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class);
            logger.info("TSE state read from {} (initialised {}, last signature {})", file, state.initialized, state.lastSigNo);
        }
    }

    private void save() {
        File file = stateFile();
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.warn("TSE state not saved: {}", e.toString());
        }
    }

    private File stateFile() {
        return stateDirectory == null ? null : new File(stateDirectory, "tse-state.json");
    }
}
