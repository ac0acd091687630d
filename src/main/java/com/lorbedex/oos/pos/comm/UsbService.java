/*
 * Wraps Android's UsbManager for the POS printers. The configured hostname is parsed into vendor,
 * product and interface class, and the list of attached devices is searched. It requests runtime
 * permission and reports the outcome through a broadcast receiver. It opens a connection to one
 * endpoint of one interface and reads from such a connection. UsbConnection bundles the endpoint,
 * interface and open device connection that openConnection() found, and callers use those parts
 * for claim, transfer and release.
 */
package com.lorbedex.oos.pos.comm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class UsbService {
    private static final Logger logger = LoggerFactory.getLogger(UsbService.class);

    /**
     * Value holder returned by openConnection(). The caller owns the device connection and must
     * claim and release the interface itself.
     */
    public static class UsbConnection {
        public final UsbEndpoint endpoint;
        public final UsbInterface usbInterface;
        public final UsbDeviceConnection deviceConnection;

        /**
         * Private, so instances come only from openConnection().
         */
        private UsbConnection(UsbEndpoint endpoint, UsbInterface usbInterface, UsbDeviceConnection deviceConnection) {
            this.endpoint = endpoint;
            this.usbInterface = usbInterface;
            this.deviceConnection = deviceConnection;
        }
    }

    /**
     * Fetched once in the constructor and used by lookups, permission and openDevice.
     */
    private UsbManager usbManager;
    /**
     * Fallback context for requestPermission() when the caller passes null.
     */
    private Context context;

    public UsbService(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.context = context;
        // A missing manager is only logged; the service is still constructed.
        if (usbManager == null) {
            logger.error("problems with usb manager");
        }
    }

    /**
     * Reads one transfer from the connection's endpoint into receiveBuffer and returns the byte
     * count. From Android 8 on it queues a UsbRequest and blocks on requestWait() with no timeout.
     * Before that it uses bulkTransfer with the given timeout.
     */
    public static int transferIn(UsbService.UsbConnection usbConnection, byte[] receiveBuffer,
                                 int timeout) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logger.info("transferIn newstyle queue/requestWait. (timeout=infinite always)");
            // The wrapped buffer starts at position 0. After completion its position equals the
            // number of bytes received.
            ByteBuffer buffer = ByteBuffer.wrap(receiveBuffer);
            UsbRequest req = new UsbRequest();
            boolean b = false;
            try {
                b = req.initialize(usbConnection.deviceConnection, usbConnection.endpoint);
                if (!b) {
                    throw new IOException("failed to initialize USB request");
                }

                b = req.queue(buffer);
                if (!b) {
                    throw new IOException("failed to queue USB request");
                }

                UsbRequest done = usbConnection.deviceConnection.requestWait(); // blocking
                // A null result from requestWait() signals an error, and it is turned into an
                // IOException.
                if (done == null) {
                    throw new IOException("failed to wait for USB request");
                }
            } finally {
                // The request is closed in every case, even when initialize, queue or wait failed.
                req.close();
            }
            return buffer.position();
        } else {
            logger.info("transferIn oldstyle bulkTransfer (timeout=" + timeout + ")");
            // Returns bulkTransfer's result unchanged, so a negative value means failure and is
            // not converted into an exception.
            int rlen = usbConnection.deviceConnection.bulkTransfer(usbConnection.endpoint, receiveBuffer,
                                                                   receiveBuffer.length, timeout);
            return rlen;
        }
    }

    /**
     * Maps a USB interface class constant to a readable name for log output. Any other value gives
     * "UNKNOWN".
     */
    public static String describeInterfaceClass(int i) {
        switch (i) {
            case UsbConstants.USB_CLASS_APP_SPEC:
                return "APP_SPEC";

            case UsbConstants.USB_CLASS_AUDIO:
                return "AUDIO";

            case UsbConstants.USB_CLASS_CDC_DATA:
                return "CDC_DATA";

            case UsbConstants.USB_CLASS_COMM:
                return "COMM";

            case UsbConstants.USB_CLASS_CONTENT_SEC:
                return "CONTENT_SEC";

            case UsbConstants.USB_CLASS_CSCID:
                return "CSCID";

            case UsbConstants.USB_CLASS_HID:
                return "HID";

            case UsbConstants.USB_CLASS_HUB:
                return "HUB";

            case UsbConstants.USB_CLASS_MASS_STORAGE:
                return "MASS_STORAGE";

            case UsbConstants.USB_CLASS_MISC:
                return "MISC";

            case UsbConstants.USB_CLASS_PER_INTERFACE:
                return "PER_INTERFACE";

            case UsbConstants.USB_CLASS_PHYSICA:
                return "PHYSICA";

            case UsbConstants.USB_CLASS_PRINTER:
                return "PRINTER";

            case UsbConstants.USB_CLASS_STILL_IMAGE:
                return "STILL_IMAGE";

            case UsbConstants.USB_CLASS_VENDOR_SPEC:
                return "VENDOR_SPEC";

            case UsbConstants.USB_CLASS_VIDEO:
                return "VIDEO";

            case UsbConstants.USB_CLASS_WIRELESS_CONTROLLER:
                return "WIRELESS_CONTROLLER";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Picks an interface of the wanted class, then an endpoint on it with the requested type and
     * direction, and opens the device. Both loops keep the last match, so with two interfaces of
     * the class the second is used. Null means no interface, no endpoint, or a device that could
     * not be opened.
     */
    public UsbConnection openConnection(UsbDevice device, int wantedDeviceClass, int endpointType, int direction) {
        UsbInterface usbInterface = null;
        for (int iface = 0; iface < device.getInterfaceCount(); ++iface) {
            if (device.getInterface(iface).getInterfaceClass() == wantedDeviceClass) {
                usbInterface = device.getInterface(iface);
            }
        }
        if (usbInterface == null) {
            return null;
        }

        UsbEndpoint endpoint = null;
        for (int ep = 0; ep < usbInterface.getEndpointCount(); ++ep) {
            if (usbInterface.getEndpoint(ep).getType() == endpointType && usbInterface.getEndpoint(
                    ep).getDirection() == direction) {
                endpoint = usbInterface.getEndpoint(ep);
                logger.info("FOUND ENDPOINT=" + ep);
            }
        }

        if (endpoint == null) {
            return null;
        }

        // Null when the device cannot be opened.
        UsbDeviceConnection usbConnection = usbManager.openDevice(device);
        if (usbConnection == null) {
            return null;
        }

        return new UsbConnection(endpoint, usbInterface, usbConnection);
    }

    /**
     * Thrown when no USB device is attached at all.
     */
    public static class NoUsbDevicesException extends Exception {
        public NoUsbDevicesException(String s) {
            super(s);
        }
    }

    /**
     * Thrown when devices are attached but none matches the vendor and product.
     */
    public static class DeviceNotConnectedException extends Exception {
        public DeviceNotConnectedException(String s) {
            super(s);
        }
    }

    /**
     * Searches all attached devices for the vendor and, if given, the product. A null product
     * matches any product id. When several devices match, the last one iterated is returned.
     */
    public UsbDevice findDevice(int vendor, Integer product)
            throws DeviceNotConnectedException, NoUsbDevicesException {
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        UsbDevice device = null;

        // which devices we know at all?
        if (usbDevices.size() > 0) {
            for (UsbDevice td : usbDevices.values()) {
                // check for vendor
                if (td.getVendorId() == vendor) {
                    // check for product if not null
                    if (product == null || td.getProductId() == product) {
                        // the last match wins
                        logger.info("connect to " + td.getVendorId() + "/" + td.getProductId());
                        device = td;
                    }
                }
            }
        } else {
            logger.warn("no devices");
            throw new NoUsbDevicesException("no usb devices at all");
        }

        if (device == null) {
            // Vendor and product are printed in decimal and hex, so a vendor of 1234 shows as
            // "1234/4d2". A null product prints as "null".
            logger.error("no device found with: " + String.format(Locale.GERMAN, "%d/%x %d/%x", vendor, vendor, product,
                                                                  product));
            throw new DeviceNotConnectedException("find usb device");
        }

        return device;
    }

    /**
     * Linear search by the system-assigned device id. Returns null if the device is no longer
     * attached.
     */
    public UsbDevice findDeviceById(int id) {
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        for (UsbDevice dev : list.values()) {
            if (dev.getDeviceId() == id) {
                return dev;
            }
        }

        return null;
    }

    /**
     * Parses the hostname as "vendor[:product[:class]]", for example "1234:5678" gives vendor 1234
     * and product 5678, and looks the device up. The class is parsed here only for the log line.
     * Every failure, including the two exceptions from findDevice, is logged and turns into a null
     * result.
     */
    public synchronized UsbDevice findConfiguredDevice(HostConfiguration configuration) {
        try {
            String[] vcp = configuration.getHostname() != null ? configuration.getHostname().split(":") : null;
            Integer vendorId;
            Integer productId = null;
            Integer wantedDeviceClass = 7;
            if (vcp.length == 0) {
                // parts: 0= vendor, 1= product, 2= deviceClass
                throw new IOException("no vendorId found in '" + configuration.getHostname() + "'");
            }
            vendorId = StringHelper.parseIntegerAuto(vcp[0]);
            if (vcp.length > 1) {
                productId = StringHelper.parseIntegerAuto(vcp[1]);
            }
            if (vcp.length > 2) {
                wantedDeviceClass = StringHelper.parseIntegerAuto(vcp[2]);
            }
            logger.info(
                    "trying to locate usb v=" + vendorId + " p=" + productId + " c=" + wantedDeviceClass);


            return findDevice(vendorId, productId);
        } catch (Exception e) {
            logger.error("usb printer lookup failed", e);
            return null;
        }
    }

    /**
     * Results arrive on the broadcast receiver later, not during requestPermission().
     */
    public interface PermissionListener {
        void onPermissionGranted(int deviceId, String vendorProduct);

        void onPermissionDenied();
    }

    /**
     * Requests the permission to access the given usb device if it is not granted yet.
     *
     * @param device device to request permission for
     * @param c optional alternative context to create intent instead of the initial given one on service creation
     */
    public boolean requestPermission(UsbDevice device, Context c, PermissionListener listener) {
        if (usbManager.hasPermission(device)) {
            logger.info("usb device " + device.getDeviceName() + " already permitted.");
            return true;
        }

        logger.warn("usb device permission requested " + device.getDeviceName());
        // fall back to the context given on creation
        if (c == null) {
            c = context;
        }

        // The explicit package limits the broadcast to this app. From Android 6 on the intent is
        // mutable, so the system can add the device and granted extras to it.
        PendingIntent permissionIntent =
                PendingIntent.getBroadcast(c, 0, new Intent("com.lorbedex.oos.pos.USB_PERMISSION")
                                                   .setPackage(c.getPackageName()),
                                           Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE
                                                                                          : 0
                );

        IntentFilter filter = new IntentFilter("com.lorbedex.oos.pos.USB_PERMISSION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A new receiver per request, each bound to this device id and listener.
            c.registerReceiver(new UsbPermissionReceiver(listener, device.getDeviceId()), filter,
                               Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(new UsbPermissionReceiver(listener, device.getDeviceId()), filter);
        }
        usbManager.requestPermission(device, permissionIntent);
        logger.info("usb device " + device.getDeviceName() + " requested.");
        return false;
    }

    /**
     * Receives the permission broadcast and hands the result to the listener. It unregisters
     * itself after the first result for its device.
     */
    private static class UsbPermissionReceiver extends BroadcastReceiver {
        private final PermissionListener listener;
        private final int deviceId;

        private UsbPermissionReceiver(PermissionListener listener, int deviceId) {
            this.listener = listener;
            this.deviceId = deviceId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("UsbPermissionReceiver.onReceive()");
            String action = intent.getAction();
            if ("com.lorbedex.oos.pos.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A reply for a different device returns early and leaves this receiver
                    // registered, still waiting for its own answer.
                    if (dev != null && dev.getDeviceId() != deviceId) {
                        // result for another device's request
                        return;
                    }

                    // A missing device extra or a missing granted flag both count as denied.
                    if (dev != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        logger.info("Permission success for device " + dev);
                        if (listener != null) {
                            // hex vendor:product
                            String deviceVmd = String.format(Locale.ENGLISH, "%s:%s",
                                                             Integer.toHexString(dev.getVendorId()),
                                                             Integer.toHexString(dev.getProductId())
                            );
                            listener.onPermissionGranted(dev.getDeviceId(), deviceVmd);
                        }
                    } else {
                        logger.error("Permission denied for device " + dev);
                        if (listener != null) {
                            listener.onPermissionDenied();
                        }
                    }
                    // Unregistered after both grant and denial, so each request is answered at
                    // most once.
                    context.unregisterReceiver(this);
                }
            }
        }
    }
}
