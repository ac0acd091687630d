/*
 * Reads waiter codes from a USB waiter-lock device and turns them into restaurant cashier logons
 * and logoffs, plus callbacks to registered receivers. connectWaiterLock finds the device from the
 * configured vendor and product ids, asks UsbService for permission, and then calls
 * startReceiving. startReceiving claims the interface and polls the device on a Timer thread,
 * passing each received string to dispatchWaiterCode. stopReceiving closes the connection,
 * replaces the cancelled timer and clears the receivers. The synchronized methods share
 * usbConnection and timer.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.comm.UsbService;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WaiterLockService implements UsbService.PermissionListener {

    @Inject
    UsbService usbService;
    @Inject
    PosManager posManager;
    @Inject
    PosEngine posEngine;
    @Inject
    ConfigManager configManager;

    /**
     * Replaced in stopReceiving, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    // the last found connection
    UsbService.UsbConnection usbConnection;

    /**
     * Copy-on-write, so the timer thread can iterate over it in dispatchWaiterCode while other
     * callers add or remove receivers.
     */
    public List<WaiterLockReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * Will try and find the USB device with the given values
     *
     * @return the (maybe first) USB Device found (or null)
     */
    public synchronized UsbDevice findWaiterLockDevice() {
        try {
            String vendorId = configManager.getDeviceConfiguration().specialParam("waiterLock.vendorId");
            String productId = configManager.getDeviceConfiguration().specialParam("waiterLock.productId");
            // Lookup is skipped only when neither id has text. If just one id is configured, the
            // missing one falls back to the built-in default below.
            if (!StringHelper.hasText(vendorId) && !StringHelper.hasText(productId)) {
                // no special config
                return null;
            }

            int vendor_id = (vendorId != null ? StringHelper.parseIntegerAuto(vendorId) : 0x1667);
            int product_id = (productId != null ? StringHelper.parseIntegerAuto(productId) : 0x0005);

            return usbService.findDevice(vendor_id, product_id);
        } catch (Exception e) {
            logger.error("failed locating waiter lock device", e);
        }
        return null;
    }

    public synchronized void connectWaiterLock(Activity ctx) {
        // A non-null connection means receiving has already started, so repeated calls do not open
        // a second connection.
        if (usbConnection != null) {
            // already connected
            return;
        }

        try {
            UsbDevice device = findWaiterLockDevice();
            if (device == null) {
                // not found
                return;
            }
            // When this returns false the method stops here. This object is the permission
            // listener, so onPermissionGranted starts receiving once access is granted.
            if (!usbService.requestPermission(device, ctx, this)) {
                return;
            }

            startReceiving(device);

        } catch (Exception e) {
            logger.error("failed connecting to waiter lock", e);
        }
    }

    /**
     * called by {@link UsbService.PermissionListener} when permission is granted
     */
    @Override
    public void onPermissionGranted(int flags, String otherMessage) {
        logger.info("onPermissionSuccess(" + flags + "/" + otherMessage + ")");

        // start receiving
        UsbDevice device = usbService.findDeviceById(flags);
        // The flags value passed back by UsbService is used as the device id to look the device up
        // again.
        startReceiving(device);
    }

    @Override
    public void onPermissionDenied() {
        logger.error("permission to access waiter lock denied by system");
    }

    /**
     * Will try and open a receiving waiter lock connection to an already found and accesible device
     */
    private synchronized void startReceiving(UsbDevice device) {
        logger.info("doStartReceive " + device);

        usbConnection = usbService.openConnection(device, 10, 2, 128);
        if(usbConnection == null) {
            logger.error("usbConnection not found!");
            return;
        }

        // Passing true forces the claim and detaches any kernel driver bound to the interface, so
        // this app can read from it.
        usbConnection.deviceConnection.claimInterface(usbConnection.usbInterface, true);

        long start = System.currentTimeMillis();
        logger.info("receiving waiter lock now");

        // Runs after a 10 ms delay, then with a fixed delay of 1 ms. Each run blocks in transferIn
        // for up to 60 s, so the next read starts about 1 ms after the previous one returns,
        // giving a continuous read loop.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if(usbConnection.deviceConnection != null && usbConnection.endpoint != null) {

                        byte[] buffer = new byte[1024];

                        long started = System.currentTimeMillis();
                        final int count = UsbService.transferIn(usbConnection, buffer, 60000);
                        long elapsed = System.currentTimeMillis() - started;
                        
                        logger.info("bulkTransfer returned with " + count + " after " + elapsed + "ms" + " in " + Thread.currentThread());
                        // A count of 0 is still dispatched, as an empty string.
                        if (count >= 0) {
                            byte[] raw = new byte[count];
                            System.arraycopy(buffer, 0, raw, 0, count);
                            // ISO-8859-1 maps each byte to exactly one char, so no received byte
                            // can fail to decode.
                            String data = new String(raw, "iso-8859-1");
                            logger.info("received '" + data + "'");

                            dispatchWaiterCode(data.trim());
                        } else {
                            elapsed = System.currentTimeMillis() - started;
                            // A negative result after a second or more is treated as the 60 s
                            // timeout, and polling continues. A quicker failure is treated as a
                            // dead device and stops receiving.
                            if(elapsed < 1000L) {
                                logger.warn("bulTransfer returned -1 in only " + elapsed + "ms." + " This is a fail and no timeout. terminating receiver.");
                                stopReceiving();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.warn("failed receive", e);
                    stopReceiving();
                }
            }
        }, 10, 1);
    }

    private void dispatchWaiterCode(final String data) {
        String cashierId = null;
        
        // Logon or logoff happens only while the POS is open and in a restaurant mode. Receivers
        // are notified in every case except an unknown cashier.
        if(posManager.isOpen()) {
            // restaurant PoS: this is only active if we are logged on with restaurant mode
            if(posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
                if(data!=null && !data.equals("OUT")) {
                    // IN1234 looks up cashier 1234; any other text except OUT is used as the id
                    // code unchanged.
                    if (data.startsWith("IN")) {
                        cashierId = data.substring(2);
                    } else {
                        cashierId = data;
                    }
            
                    Cashier cashier = configManager.findCashierByIdCode(cashierId);
                    if (cashier == null || cashier.empNo == null) {
                        // unknown cashier!
                        logger.warn("Unknown Waiter '" + data + "'");
                        
                        final String msg = PosApplication.getInstance().getString(R.string.cashier_id_unknown, data);
                        // dispatchWaiterCode runs on the timer thread, so the toast is posted to
                        // the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.makeToast(PosApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        
                        return;
                    }
                    
                    posEngine.logonRestaurantCashier(cashier);
                } else {
                    posEngine.logoffRestaurantCashier();
                }
            }
        }
        
        
        // Receivers get the id with any leading IN and trailing OUT removed: IN1234 gives 1234,
        // 1234OUT gives 1234, and a bare OUT gives an empty string.
        if(data.startsWith("IN")) {
            cashierId = data.substring(2);
        } else {
            cashierId = data;
        }
        
        if(cashierId.endsWith("OUT")) {
            cashierId = cashierId.substring(0, cashierId.length() - 3);
        }

        for(WaiterLockReceiver i : receivers) {
            i.onWaiterCode(cashierId);
        }
    }

    public void addReceiver(WaiterLockReceiver r) {
        this.receivers.add(r);
    }

    public void removeReceiver(WaiterLockReceiver r) {
        this.receivers.remove(r);
    }

    public synchronized void stopReceiving() {
        if(usbConnection != null) {
            logger.info("stopReceive");
            UsbDeviceConnection deviceConnection = usbConnection.deviceConnection;
            if(deviceConnection != null) {
                deviceConnection.releaseInterface(usbConnection.usbInterface);
                usbConnection.deviceConnection.close();
                usbConnection = null;
            }
            timer.cancel();
            timer = new Timer();
        }

        // Receivers are removed even when nothing was connected, so listeners must register again
        // after every stop.
        receivers.clear();
    }

    public static interface WaiterLockReceiver {
        void onWaiterCode(String cashierId);
    }
}
