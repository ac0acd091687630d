package com.lorbedex.oos.pos.comm.fiscal;

import android.util.Base64;

import com.lorbedex.oos.pos.business.fiscal.TseConnector;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.entity.TseInformation;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TSE connector for a SwissBit TSE that is reached through a small network transport.
 * <p>
 * <b>Parameters</b> ({@code pos.tseParams}): {@code host:port} of the TSE transport, e.g.
 * {@code 127.0.0.1:8730}. The keep-alive (special parameter {@code pos.swissbit.keepalive},
 * milliseconds, may be absent) is the longest time an idle connection is reused; after a longer
 * pause the connection is opened anew before the next request. Without it a connection stays open
 * until {@link #disconnect()}.
 * <p>
 * <b>Protocol</b>: JSON lines over TCP, UTF-8. The connector sends one JSON object per line and
 * the device answers each with one JSON object per line. Every request has {@code "op"}; every
 * answer has {@code "ok"} (boolean) and, when {@code ok} is false, {@code "error"} (text).
 * <pre>
 * op                 request fields                         answer fields
 * setAdminPin        adminPin                               -
 * authenticate       adminPin                               authenticated (boolean)
 * logout             -                                      -
 * registerClient     clientId                               -
 * unregisterClient   clientId                               -
 * startTransaction   clientId, processType, processData     signature fields (below)
 * updateTransaction  txNum, clientId, processType, processData   signature fields
 * finishTransaction  txNum, clientId, processType, processData   signature fields
 * getSerialNumber    -                                      serial
 * getPublicKey       -                                      publicKey
 * getCertificate     -                                      certificate
 * getState           -                                      state (a TseInformation.TseState name)
 * info               clientId                               serial, publicKey, certificate, description,
 *                                                           version, initializedAt, certificateExpires,
 *                                                           isDevelopment, state, stateDetail, lastTxNo,
 *                                                           lastSigNo, storageFree, signaturesFree,
 *                                                           nextSelfTestIn, logTimeFormat (all optional;
 *                                                           dates as epoch milliseconds)
 * exportArchive      -                                      data (the archive, Base64)
 * updateTime         time (epoch milliseconds of the POS)   -
 * </pre>
 * Signature fields: txNum, sigNum, sigValue, sigTimestamp, sigAlgo, logTimeFormat, serial.
 * <p>
 * Each signed request is stored as a {@link TseSignature} of the transaction header with the
 * process type it was signed with. Order updates and transaction ends refer to the TSE
 * transaction number of the header's start signature; when there is none (the start was not
 * signed), a new TSE transaction is started first.
 */
public class SwissBitTSE implements TseConnector {
    private static final Logger logger = LoggerFactory.getLogger(SwissBitTSE.class);

    static final int CONNECT_TIMEOUT_MS = 5000;
    static final int READ_TIMEOUT_MS = 30000;

    private final String tseParams;
    private final Long keepAliveMs;
    private final TransactionHeaderDao transactionHeaderDao;
    private final TseSignatureDao tseSignatureDao;

    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private long lastUsed;

    public SwissBitTSE(String tseParams, Long keepAliveMs, TransactionHeaderDao transactionHeaderDao, TseSignatureDao tseSignatureDao) {
        this.tseParams = tseParams;
        this.keepAliveMs = keepAliveMs;
        this.transactionHeaderDao = transactionHeaderDao;
        this.tseSignatureDao = tseSignatureDao;
    }

    @Override
    public void setAdminPin(String adminPin) {
        call(request("setAdminPin", "adminPin", adminPin));
    }

    @Override
    public synchronized void startTransaction(Long txHeaderId, String clientId, String processType, String processData)
            throws TseException {
        try {
            JSONObject answer;
            if (TseSignature.PROCESSTYPE_STARTTX.equals(processType)) {
                answer = exchange(request("startTransaction", "clientId", clientId, "processType", processType, "processData", processData));
            } else {
                TseSignature start = tseSignatureDao.findTseSignatureByHeaderId(txHeaderId);
                long txNum;
                if (start != null && start.txNum >= 0) {
                    txNum = start.txNum;
                } else {
                    logger.info("no signed start for tx#" + txHeaderId + ", starting a TSE transaction first");
                    JSONObject startAnswer = exchange(request("startTransaction", "clientId", clientId, "processType", TseSignature.PROCESSTYPE_STARTTX, "processData", ""));
                    txNum = saveSignature(txHeaderId, clientId, TseSignature.PROCESSTYPE_STARTTX, "", startAnswer).txNum;
                }
                String op = TseSignature.PROCESSTYPE_UPDATETX.equals(processType) ? "updateTransaction" : "finishTransaction";
                answer = exchange(request(op, "txNum", txNum, "clientId", clientId, "processType", processType, "processData", processData));
            }

            saveSignature(txHeaderId, clientId, processType, processData, answer);
        } catch (IOException | JSONException e) {
            disconnect();
            throw new TseException("TSE " + processType + " for tx#" + txHeaderId + " failed: " + e.getMessage(), e);
        }
    }

    /** Stores the device's answer to a signed request as the transaction's signature. */
    private TseSignature saveSignature(Long txHeaderId, String clientId, String processType, String processData,
            JSONObject answer) throws JSONException {
        TseSignature sig = new TseSignature();
        sig.txHeaderId       = txHeaderId;
        sig.clientId         = clientId;
        sig.processType      = processType;
        sig.processData      = processData;
        sig.txNum            = answer.getLong("txNum");
        sig.sigNum           = answer.getLong("sigNum");
        sig.sigValue         = answer.getString("sigValue");
        sig.sigTimestamp     = answer.getString("sigTimestamp");
        sig.sigAlgo          = answer.getString("sigAlgo");
        sig.tseLogTimeFormat = answer.getString("logTimeFormat");
        sig.tseSerial        = answer.getString("serial");
        tseSignatureDao.saveTseSignature(sig);
        logger.info("signed " + sig);
        return sig;
    }

    @Override
    public String getSerialNumber() {
        return call(request("getSerialNumber")).optString("serial", null);
    }

    /**
     * Reports {@link TseInformation.TseState#Error} when the device cannot be asked.
     */
    @Override
    public TseInformation.TseState getState() {
        try {
            return TseInformation.TseState.valueOf(exchange(request("getState")).getString("state"));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            logger.warn("TSE state not available: " + e);
            disconnect();
            return TseInformation.TseState.Error;
        }
    }

    @Override
    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                logger.warn("closing TSE connection failed: " + e);
            }
        }
        socket = null;
        reader = null;
        writer = null;
    }

    @Override
    public boolean authenticate(String adminPin) {
        return call(request("authenticate", "adminPin", adminPin)).optBoolean("authenticated", false);
    }

    @Override
    public void logout() {
        call(request("logout"));
    }

    @Override
    public void registerClient(String clientId) {
        call(request("registerClient", "clientId", clientId));
    }

    /**
     * Like getState, a device that cannot be asked is only logged: the worker calls this once at
     * its start and goes on to report the TSE's state.
     */
    @Override
    public void unregisterClient(String clientId) {
        try {
            exchange(request("unregisterClient", "clientId", clientId));
        } catch (IOException | JSONException e) {
            logger.warn("TSE unregisterClient failed: " + e);
            disconnect();
        }
    }

    @Override
    public TseInformation info(String clientId) {
        JSONObject answer = call(request("info", "clientId", clientId));
        TseInformation info = new TseInformation();
        info.serial = answer.optString("serial", null);
        info.pubkey = answer.optString("publicKey", null);
        info.certificate = answer.optString("certificate", null);
        info.description = answer.optString("description", null);
        info.version = answer.optString("version", null);
        info.initializedAt = optDate(answer, "initializedAt");
        info.certificateExpires = optDate(answer, "certificateExpires");
        info.isDevelopment = answer.has("isDevelopment") ? answer.optBoolean("isDevelopment") : null;
        info.state = answer.has("state") ? TseInformation.TseState.valueOf(answer.optString("state")) : null;
        info.stateDetail = answer.optString("stateDetail", null);
        info.lastTxNo = answer.has("lastTxNo") ? answer.optLong("lastTxNo") : null;
        info.lastSigNo = answer.has("lastSigNo") ? answer.optLong("lastSigNo") : null;
        info.lastStorageFree = answer.has("storageFree") ? new BigDecimal(answer.optString("storageFree")) : null;
        info.lastSignaturesFree = answer.has("signaturesFree") ? answer.optLong("signaturesFree") : null;
        info.lastNextSelfTestIn = optDate(answer, "nextSelfTestIn");
        info.logTimeFormat = answer.optString("logTimeFormat", null);
        return info;
    }

    /**
     * Writes the archive the device sends to a new temporary file; length carries its CRC32, the
     * checksum that TseService.archiveExport hands to the upload and the portal compares.
     */
    @Override
    public ExportArchive exportArchive() throws TseException {
        try {
            byte[] data = Base64.decode(exchange(request("exportArchive")).getString("data"), Base64.DEFAULT);
            File file = File.createTempFile("tse-export-", ".tar");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            ExportArchive archive = new ExportArchive();
            archive.file = file;
            CRC32 crc32 = new CRC32();
            crc32.update(data);
            archive.length = crc32.getValue();
            logger.info("TSE archive exported to " + file + " (" + data.length + " bytes)");
            return archive;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            disconnect();
            throw new TseException("TSE archive export failed: " + e.getMessage(), e);
        }
    }

    @Override
    public String getPublicKey() {
        return call(request("getPublicKey")).optString("publicKey", null);
    }

    @Override
    public String getCertificate() {
        return call(request("getCertificate")).optString("certificate", null);
    }

    @Override
    public void updateTime() throws TseException {
        try {
            exchange(request("updateTime", "time", System.currentTimeMillis()));
        } catch (IOException | JSONException e) {
            disconnect();
            throw new TseException("TSE updateTime failed: " + e.getMessage(), e);
        }
    }

    /**
     * A request object with the operation and the given name/value pairs; null values are left out.
     */
    private static JSONObject request(String op, Object... namesAndValues) {
        try {
            JSONObject request = new JSONObject().put("op", op);
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                request.putOpt((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            return request;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Date optDate(JSONObject answer, String name) {
        return answer.has(name) ? new Date(answer.optLong(name)) : null;
    }

    /**
     * For the operations without a checked exception: a failure is thrown unchecked.
     */
    private JSONObject call(JSONObject request) {
        try {
            return exchange(request);
        } catch (IOException | JSONException e) {
            disconnect();
            throw new IllegalStateException("TSE " + request.optString("op") + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Sends one request line and reads one answer line; an answer with ok false is thrown as
     * IOException with the device's error text.
     */
    private synchronized JSONObject exchange(JSONObject request) throws IOException, JSONException {
        long now = System.currentTimeMillis();
        if (socket != null && keepAliveMs != null && now - lastUsed > keepAliveMs) {
            logger.debug("TSE connection idle for " + (now - lastUsed) + "ms, reconnecting");
            disconnect();
        }
        if (socket == null) {
            connect();
        }
        writer.write(request.toString());
        writer.write("\n");
        writer.flush();
        String line = reader.readLine();
        lastUsed = System.currentTimeMillis();
        if (line == null) {
            throw new IOException("TSE closed the connection");
        }
        JSONObject answer = new JSONObject(line);
        if (!answer.optBoolean("ok", false)) {
            throw new IOException("TSE " + request.optString("op") + ": " + answer.optString("error", "no error text"));
        }
        return answer;
    }

    private void connect() throws IOException {
        if (tseParams == null) {
            throw new IOException("no TSE parameters (host:port) configured");
        }
        int colon = tseParams.lastIndexOf(':');
        if (colon <= 0) {
            throw new IOException("TSE parameters '" + tseParams + "' are not host:port");
        }
        String host = tseParams.substring(0, colon).trim();
        int port;
        try {
            port = Integer.parseInt(tseParams.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            throw new IOException("TSE parameters '" + tseParams + "' have no valid port", e);
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        s.setSoTimeout(READ_TIMEOUT_MS);
        socket = s;
        reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
        logger.info("TSE connected to " + host + ":" + port);
    }
}
