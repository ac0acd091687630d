package stubs.bluetooth;

/*
 * STAND-IN for a Bluetooth SPP (serial port profile) barcode scanner, for tests under Robolectric.
 * The scanner is a device with the given name, bonded to the enabled default adapter. Once the app
 * has opened its RFCOMM socket to it (attach hands this stand-in that socket), every scan goes over
 * the socket as one line of text ending in CR LF, as such scanners send it; switching the scanner
 * off ends the stream.
 */

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class SppScanner {

    private final BluetoothDevice device;
    private OutputStream line;

    public SppScanner(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** Takes the RFCOMM socket the app connected to this scanner. */
    public void attach(BluetoothSocket socket) {
        if (!socket.isConnected()) {
            throw new IllegalStateException("socket is not connected");
        }
        line = shadowOf(socket).getInputStreamFeeder();
    }

    public void scan(String code) throws IOException {
        line.write((code + "\r\n").getBytes(StandardCharsets.US_ASCII));
        line.flush();
    }

    public void switchOff() throws IOException {
        line.close();
    }
}
