/*
 * Keeps a Bluetooth barcode scanner connected and forwards what it reads to the POS engine.
 * startIfScannerAvailable starts the service when the scanner named in the settings preferences is
 * paired and no poll loop is running. Each handled intent runs tryConnect, which uses the name
 * from the device configuration, opens an RFCOMM socket with a reflective fallback, and blocks in
 * runScannerPoller. The poller passes each trimmed line to PosEngine.fireScanReceived until the
 * stream ends or fails. The static connecting flag is shared by all instances, and the final
 * notification lets the user start the service again.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.lorbedex.oos.android.ui.NotificationUtil;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * service for handling scanner connection via BlueTooth RFCOMM
 * runs in background in separate thread
 *
 */
public class ScannerConnectionService extends PosIntentService {

    private static final Logger logger = LoggerFactory.getLogger(ScannerConnectionService.class);

    /**
     * True only while runScannerPoller is reading. It is not set during the connect attempt in
     * tryConnect, so startIfScannerAvailable can still start the service during that time.
     */
    protected static AtomicBoolean connecting = new AtomicBoolean(false);

    @Inject
    protected PosEngine posEngine;
    @Inject
    protected PosManager posManager;
    @Inject
    protected ConfigManager configManager;
    @Inject
    ServerCommunication serverCommunication;

    /**
     * Gates on the name stored in the "settings" preferences, whereas tryConnect connects to the
     * name from the device configuration.
     */
    public static void startIfScannerAvailable(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String scannerDeviceName = prefs.getString("scanner.deviceName", null);
        if (isScannerBonded(scannerDeviceName) && !connecting.get()) {
            logger.info("attempting scanner connection");
            activity.startService(new Intent(activity, ScannerConnectionService.class));
        }
    }

    /**
     * Returns true only if Bluetooth is on and a bonded device's name equals the given name
     * exactly (case-sensitive, untrimmed). Null, empty and "ZXING" (after trimming) return false.
     * A SecurityException while reading bonded devices is logged and also gives false.
     */
    public static boolean isScannerBonded(String scannerDeviceName) {
        if (scannerDeviceName == null || scannerDeviceName.isEmpty())
            return false;
        if (scannerDeviceName.trim().equals("ZXING"))
            return false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        try {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices == null) {
                return false;
            }
            for (BluetoothDevice device : pairedDevices) {
                if (scannerDeviceName.equals(device.getName())) {
                    return true;
                }
            }
        } catch (SecurityException se) {
            logger.warn("isScannerBonded failed", se);
        }
        return false;
    }

    /**
     * Kept on the service instance, so a later intent handled by the same instance reuses the
     * found device and a still-connected socket.
     */
    private BluetoothDevice scannerDevice;
    private BluetoothSocket scannerSocket;

    public ScannerConnectionService() {
        super("ScannerConnectionService");
    }

    /**
     * Blocks the calling thread until the scanner stream ends. It returns at once for a null or
     * unconnected socket, without touching the flag or the notifications. After that point every
     * exit, normal or exceptional, goes through finally: it clears connecting, shows the
     * disconnected notification, and closes the stream, reader and socket with 500 ms pauses.
     */
    private void runScannerPoller(BluetoothSocket socket) {
        if (socket == null) {
            logger.warn("no socket in ScannerPoller");
            return;
        }
        if (!socket.isConnected()) {
            logger.warn("socket not connected in ScannerPoller");
            return;
        }
        logger.info("ScannerPoller running");
        // Uses the same notification id as the disconnected notification in the finally block.
        NotificationUtil.showNotification(this, -1352391116, R.string.scanning_msg_connected, 0, "OOS-POS-Notifications");
        connecting.set(true);
        InputStream mmInStream = null;
        BufferedReader mmInReader = null;
        try {
            // Get the BluetoothSocket input stream
            mmInStream = new BufferedInputStream(socket.getInputStream());
            mmInReader = new BufferedReader(new InputStreamReader(mmInStream));
            String read = null;
            // The null read at end of stream ends the loop without dispatching, as does a read
            // exception.
            do {
                try {
                    read = mmInReader.readLine();
                    // readLine has already stripped the line ending, and trimming turns " ABC123 "
                    // into "ABC123". An empty line is still dispatched, as "".
                    if (read != null) read = read.trim();
                    logger.info("ScannerPoller read *{}*. Dispatching to PosEngine.", read);
                    if (read != null) posEngine.fireScanReceived(read);
                } catch (Exception e) {
                    logger.warn("read terminated", e);
                    read = null;
                }
            } while (read != null);
            logger.info("ScannerPoller finished due to null read");
        } catch (Exception e) {
            logger.warn("Error accessing scanner", e);
        } finally {
            connecting.set(false);
            logger.info("ScannerPoller terminating");
            // Tapping this notification starts the service again through PendingIntent.getService.
            // FLAG_IMMUTABLE is passed only on API 23 and later, where the constant exists.
            NotificationUtil.showOngoingNotification(this, -1352391116, R.string.scanning_msg_disconnected, R.string.scanning_msg_disconnected_click,
                    "OOS-POS-Notifications",
                    PendingIntent.getService(
                            this,
                            0,
                            new Intent(this, ScannerConnectionService.class),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            try { Thread.sleep(500); } catch (InterruptedException ignore) {}
            if (mmInStream != null) try { mmInStream.close(); } catch (IOException e) { logger.warn("Error closing stream", e); }
            if (mmInReader != null) try { mmInReader.close(); } catch (IOException e) { logger.warn("Error closing reder", e); }
            try { Thread.sleep(500); } catch (InterruptedException ignore) {}
            try { socket.close(); } catch (IOException e) { logger.warn("Error closing socket", e); }
        }
    }

    /**
     * Does nothing unless the device role keeps a transaction log, a pos configuration exists and
     * the configured scanner is currently paired.
     */
    private void tryConnect() {
        DeviceConfiguration config = configManager.getDeviceConfiguration();
        if (config.role.hasTransactionLog() && config.pos != null) {
            String scannerDeviceName = config.pos.scannerDeviceName;
            if (!isScannerBonded(scannerDeviceName)) return;
            if (scannerDevice == null) {
                // The bonded devices are scanned only while no device is cached.
                Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    if (scannerDeviceName.equals(device.getName())) {
                        scannerDevice = device;
                        break;
                    }
                }
            }
            // A socket that is still connected is reused without reconnecting.
            if (scannerSocket == null || !scannerSocket.isConnected()) {
                try { Thread.sleep(500); } catch (InterruptedException ignore) {}
                try {
                    final UUID mmUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                    // The first attempt uses the standard service-record lookup for the given
                    // UUID.
                    scannerSocket = scannerDevice.createRfcommSocketToServiceRecord(mmUUID);
                    scannerSocket.connect();
                } catch (Exception e) {
                    try {
                        scannerSocket.close();
                    } catch (Exception e2) {
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignore) {
                    }
                    try {
                        // The fallback calls the hidden createRfcommSocket method by reflection
                        // with channel 1. If that also fails, the socket is closed and the method
                        // returns, so no poll loop runs.
                        Method method = scannerDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        scannerSocket = (BluetoothSocket) method.invoke(scannerDevice, Integer.valueOf(1));
                        scannerSocket.connect();
                        logger.info("successfully connected using workaround hidden Bluetooth Rfcomm API");
                    } catch (Exception e2) {
                        logger.warn("failed connecting both newstyle and workaround hidden Bluetooth Rfcomm API");
                        try { scannerSocket.close(); } catch (Exception e3) { }
                        return;
                    }
                }
            }
            try { Thread.sleep(500); } catch (InterruptedException ignore) {}
            // Blocks here until the scanner disconnects, so the service's intent handling stays
            // busy for the whole scanning session.
            runScannerPoller(scannerSocket);
        }
    }

    @Override
    public void onDestroy() {
        logger.warn("ScannerConnectionThread.onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            tryConnect();
        } catch (SecurityException e) {
            logger.warn("tryConnect failed", e);
        }
    }
}
