package stubs.elonfc;

/*
 * STAND-IN for the external USB NFC reader the POS reads staff badges with (vendor 25426, product
 * 26653), for tests under Robolectric. The reader has a HID interface (class 3) with an interrupt
 * IN endpoint; each badge held to it is reported as one 4144-byte transfer in which bytes
 * 1073..1079 are the badge's 7-byte id (the app reads hex characters 2146..2160 of the frame).
 * When plugged in it appears in the UsbManager's device list, its use already allowed by the user.
 *
 * Robolectric's UsbDeviceConnection shadow treats every bulk transfer as OUT; the Connection
 * shadow here (a test registers it with @Config(shadows = EloNfcReader.Connection.class)) hands an
 * IN transfer the next frame of the reader it was opened to, or -1 when none comes within the
 * timeout.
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

public class EloNfcReader {

    public static final int VENDOR_ID = 25426;
    public static final int PRODUCT_ID = 26653;
    private static final int FRAME = 4144;
    private static final int ID_OFFSET = 1073;

    /** The frames of the reader plugged in last; a connection reads those of the reader it was opened to. */
    private static volatile BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    private final UsbDevice device;

    public EloNfcReader() {
        UsbInterface hid = new UsbInterface(0, 0, "NFC reader", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 100);
        configuration.setInterfaces(new Parcelable[] {hid});
        device = new UsbDevice.Builder("/dev/bus/usb/001/009", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "Elo", "NFC reader", "1.0",
                new UsbConfiguration[] {configuration}, "NFC1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "NFC1";
                    }
                });
    }

    public void plugIn(Context context) {
        frames = new LinkedBlockingQueue<>();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** A badge with this id (14 hex digits) is held to the reader. */
    public void hold(String badgeId) {
        byte[] frame = new byte[FRAME];
        frame[0] = 0x01;
        for (int i = 0; i < badgeId.length() / 2; i++) {
            frame[ID_OFFSET + i] = (byte) Integer.parseInt(badgeId.substring(2 * i, 2 * i + 2), 16);
        }
        frames.add(frame);
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {

        private final BlockingQueue<byte[]> reader = frames;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
                return super.bulkTransfer(endpoint, buffer, length, timeout);
            }
            try {
                byte[] frame = reader.poll(timeout, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    return -1;
                }
                int count = Math.min(length, frame.length);
                System.arraycopy(frame, 0, buffer, 0, count);
                return count;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }
}
