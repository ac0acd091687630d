package stubs.waiterlock;

/*
 * STAND-IN for a USB waiter lock (a reader a waiter puts a personal key on), for tests under
 * Robolectric. The lock is a USB device (vendor 0x1667, product 0x0005 by default) with one CDC
 * data interface (class 10) and a bulk IN endpoint. When plugged in it appears in the UsbManager's
 * device list, the app's use of it already allowed by the user. Putting a key on sends "IN" and the
 * key's id, taking it off sends "OUT", each as one 1024-byte bulk IN transfer (the rest zero),
 * over the connection the app opened to the lock.
 */

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class WaiterLock {

    private static final int TRANSFER = 1024;

    private final UsbDevice device;

    public WaiterLock(int vendorId, int productId) {
        UsbInterface data = new UsbInterface(0, 0, "waiter lock", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "lock", 0, 50);
        configuration.setInterfaces(new Parcelable[] {data});
        device = new UsbDevice.Builder("/dev/bus/usb/001/007", vendorId, productId, 0, 0, 0, "Lock maker", "Waiter lock", "1.0",
                new UsbConfiguration[] {configuration}, "WL1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "WL1";
                    }
                });
    }

    public UsbDevice getDevice() {
        return device;
    }

    public void plugIn(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    public void putKey(UsbDeviceConnection connection, String keyId) throws InterruptedException {
        send(connection, "IN" + keyId);
    }

    public void takeKeyOff(UsbDeviceConnection connection) throws InterruptedException {
        send(connection, "OUT");
    }

    /** One transfer, as soon as the app has a read waiting on the connection (10 s at most). */
    private static void send(UsbDeviceConnection connection, String text) throws InterruptedException {
        byte[] transfer = Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), TRANSFER);
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            try {
                shadowOf(connection).writeIncomingData(transfer);
                return;
            } catch (IllegalStateException noReadWaiting) {
                if (System.currentTimeMillis() > end) {
                    throw noReadWaiting;
                }
            }
        }
    }
}
