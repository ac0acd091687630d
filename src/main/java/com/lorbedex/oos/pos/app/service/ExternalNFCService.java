package com.lorbedex.oos.pos.app.service;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.comm.UsbService;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes tags read by an external USB NFC reader (the Elo reader that EloNfcService talks to) to
 * the POS activity that registered last, the same way a scanned code reaches it. Without such a
 * reader attached nothing is started.
 */
@Singleton
public class ExternalNFCService {

    private static final Logger log = LoggerFactory.getLogger(ExternalNFCService.class);

    private static final int ELO_VENDOR_ID = 25426;
    private static final int ELO_PRODUCT_ID = 26653;

    private final UsbService usbService;
    private final EloNfcService nfcService;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean started = false;

    @Inject
    public ExternalNFCService(UsbService usbService, EloNfcService nfcService) {
        this.usbService = usbService;
        this.nfcService = nfcService;
    }

    /**
     * Makes the given activity the receiver of external NFC tags; the reader is started on the
     * first registration that finds it attached.
     */
    public synchronized void register(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        nfcService.setReceiver(new EloNfcService.EloNfcTagReceiver() {
            @Override
            public void onTagRead(final String nfcId) {
                deliverTag(nfcId);
            }
        });
        if (!started && findUsbDevice() != null) {
            log.info("external NFC reader found, starting it for " + activity.getClass().getSimpleName());
            started = true;
            nfcService.start(activity);
        }
    }

    /** the external NFC reader when one is attached, else null */
    public UsbDevice findUsbDevice() {
        try {
            return usbService.findDevice(ELO_VENDOR_ID, ELO_PRODUCT_ID);
        } catch (UsbService.DeviceNotConnectedException | UsbService.NoUsbDevicesException e) {
            log.debug("no external NFC reader attached: " + e.getMessage());
            return null;
        }
    }

    private void deliverTag(final String nfcId) {
        final Activity activity = currentActivity.get();
        if (activity == null || activity.isFinishing()) {
            log.warn("external NFC tag " + nfcId + " read without a registered activity");
            return;
        }
        log.info("external NFC >" + nfcId + "<");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PosActivity) {
                    ((PosActivity) activity).handleScanResult(nfcId);
                }
            }
        });
    }
}
