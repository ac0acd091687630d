/*
 * Reads tags from a USB reader. start finds the device by two fixed ids and asks UsbService for
 * permission; it starts reading at once when requestPermission returns true, and otherwise reading
 * can begin later from onPermissionGranted. startReceiving opens and claims the interface, then
 * schedules a timer task that blocks in a bulk read of up to 10240 bytes. The task logs the data
 * as hex in 1024-character chunks and, when the hex string has one exact length, passes a fixed
 * slice to every receiver. stop releases the connection, replaces the timer and clears the
 * receivers.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.comm.UsbService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Receive Callback when USB Permission is granted. This service will be instantiated by dagger */
public class EloNfcService implements UsbService.PermissionListener {

    @Inject
    UsbService usbService;

    @Inject
    ConfigManager configManager;

    UsbService.UsbConnection connection;
    private Timer timer = new Timer();

    List<EloNfcTagReceiver> receivers = new ArrayList<EloNfcTagReceiver>();

    protected Logger log = LoggerFactory.getLogger(getClass());

    public interface EloNfcTagReceiver {
        void onTagRead(String nfcId);
    }

    private void startReceiving(UsbDevice elo) {
        log.info("doStartReceive " + elo);
        connection = usbService.openConnection(elo, 3, 3, 128);
        // Passing true asks Android to detach any kernel driver holding the interface so that it
        // can be claimed.
        connection.deviceConnection.claimInterface(connection.usbInterface, true);
        long start = System.currentTimeMillis();
        log.info("receiving elo now");

        // The 1 ms period only chains reads back to back: a Timer runs its tasks on one thread in
        // turn, and each run blocks in bulkTransfer for up to 60000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (connection.deviceConnection == null || connection.endpoint == null) {
                        return;
                    }
                    byte[] buffer = new byte[10240];
                    long start = System.currentTimeMillis();
                    int i = connection.deviceConnection.bulkTransfer(connection.endpoint, buffer, buffer.length, 60000);
                    log.info("bulkTransfer returned with " + i + " after " + (System.currentTimeMillis() - start)
                            + "ms in " + Thread.currentThread());
                    // bulkTransfer returns a negative value on failure or timeout, so only
                    // non-negative counts are processed.
                    if (i >= 0) {

                        byte[] buf = new byte[i];
                        System.arraycopy(buffer, 0, buf, 0, i);

                        String hex = StringHelper.bytesToHex(buf);
                        for (int p = 0; p < hex.length(); p += 1024) {
                            // For example, a 2500-character hex string is logged as 0–1024,
                            // 1024–2048 and 2048–2500.
                            int end = hex.length() >= p + 1024 ? p + 1024 : hex.length();
                            String hex2 = hex.substring(p, end);
                            log.info(hex2);
                        }
                        // Only a read of exactly 4144 bytes (8288 hex characters) yields an id:
                        // the 14 hex characters, or 7 bytes, starting at byte 1073. Reads of any
                        // other size are only logged.
                        if (hex.length() == 8288){
                            String nfc = hex.substring(2146, 2160);

                            // then pass the id to anyone listening
                            for (EloNfcTagReceiver receiver : receivers) {
                                receiver.onTagRead(nfc);
                            }
                        }

                    }
                } catch (Exception e) {
                    log.warn("failed receive", e);
                }
            }
        }, 10, 1);
    }

    /** Callback when USB Permission is granted */
    @Override
    public void onPermissionGranted(int vendorId, String deviceName) {
        log.info("onPermissionSuccess(" + vendorId + "/" + deviceName + ")");

        startReceiving(usbService.findDeviceById(vendorId));
    }

    @Override
    public void onPermissionDenied() {
    }


    /**
     * This replaces all earlier receivers, so at most one receiver is registered at a time.
     */
    public void setReceiver(EloNfcTagReceiver receiver) {
        receivers.clear();
        receivers.add(receiver);
    }

    public void start(Activity activity) {
        try {
            UsbDevice usbDevice = usbService.findDevice(25426, 26653);
            boolean requestPermissionNow = usbService.requestPermission(usbDevice, activity, this);
            if (!requestPermissionNow){
                return;
            }

            startReceiving(usbDevice);
        } catch (Exception e){
            log.error("FAIL", e);
        }
    }

    public void stop() {
        // Without an open connection, stop only clears the receivers and keeps the current timer.
        if (connection != null) {
            log.info("stopReceive");

            if (connection.deviceConnection != null) {
                connection.deviceConnection.releaseInterface(connection.usbInterface);
                connection.deviceConnection.close();

                connection = null;
            }

            // A cancelled Timer cannot schedule again, so a fresh one is created for the next
            // startReceiving.
            timer.cancel();
            timer = new Timer();
        }
        receivers.clear();
    }
}
