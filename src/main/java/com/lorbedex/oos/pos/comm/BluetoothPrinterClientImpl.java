package com.lorbedex.oos.pos.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lorbedex.oos.comm.common.BluetoothPrinterClient;
import com.lorbedex.oos.common.util.IOUtils;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class BluetoothPrinterClientImpl implements BluetoothPrinterClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(BluetoothPrinterClientImpl.class);
    /**
     * Serial Port Profile UUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * convenience method for static Bluetooth, will return null if BT is not available
     */
    public static BluetoothAdapter getDefaultAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * look for an already paired device matchng the given MAC address
     *
     * @param adapter must be valid
     * @param address MAC given as Strng
     * @return null if not found
     */
    public static BluetoothDevice findBondedDevice(BluetoothAdapter adapter, String address) {
        BluetoothDevice myDevice = null;
        try {
            final Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                // The match ignores case, so an upper- or lower-case MAC both match. A null
                // address never matches.
                if (bluetoothDevice.getAddress().equalsIgnoreCase(address)) {
                    myDevice = bluetoothDevice;
                    break;
                }
            }
        } catch (SecurityException e) {
            LOGGER.error("failed accessing getBondedDevices()", e);
        }
        return myDevice;
    }

    /**
     * Attempts to open the Bluetooth socket to the printer
     *
     * @param myDevice
     * @return could be null
     * @throws IOException
     */
    public static BluetoothSocket openSocket(BluetoothDevice myDevice) throws IOException {
        BluetoothSocket socket = myDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
        } catch (Exception e) {
            // depending on the device, this might not work
            LOGGER.info("BT failed, trying oldschool fallback", e);
            IOUtils.closeQuietly(socket);
            try {
                // Fallback opens RFCOMM channel 1 directly through reflection. If it also fails,
                // null is returned instead of throwing.
                socket = (BluetoothSocket) myDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(myDevice, 1);
                socket.connect();
            } catch (Exception e1) {
                LOGGER.error("BT fallback also failed", e1);
                IOUtils.closeQuietly(socket);
                socket = null;
            }
        }
        return socket;
    }

    /**
     * Writes the buffer to the printer in chunks and closes the output stream
     *
     * @param outBuffer
     * @param socket
     * @throws IOException
     */
    public static void sendData(byte[] outBuffer, BluetoothSocket socket) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        LOGGER.info("sendData(): connected=" + socket.isConnected());
        // cancel Kanji mode and select code table 19
        outputStream.write(cancelKanjiModeCommand());
        outputStream.write(codeTableCommand((byte) 19));

        // write in chunks of at most maxchunk bytes
        final int maxchunk = 100;
        // Example: a 250-byte buffer goes out as 100 and 100 here, then the last 50 below. Each
        // chunk is flushed before the next. An empty buffer skips the loop and writes nothing
        // after the prefix.
        while (outBuffer.length > maxchunk) {
            final byte[] toWrite = Arrays.copyOf(outBuffer, maxchunk);
            outputStream.write(toWrite);
            outputStream.flush();
            outBuffer = Arrays.copyOfRange(outBuffer, maxchunk, outBuffer.length);
        }
        outputStream.write(outBuffer);
        outputStream.flush();
        try {
            // Waits one second after the last flush before the stream is closed.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.warn("BTR post-write sleep interrupted", e);
        }
        outputStream.close();
    }

    /**
     * ESC t n: select character code table
     */
    public static byte[] codeTableCommand(byte codeTable) {
        // 27 is ESC.
        return new byte[]{27, 't', codeTable};
    }

    /**
     * FS .: cancel Kanji character mode
     */
    public static byte[] cancelKanjiModeCommand() {
        // 28 is FS.
        return new byte[]{28, '.'};
    }

    @Override
    public synchronized void print(final HostConfiguration pos, final byte[] bytes) throws IOException {
        LOGGER.info("sendEscPosRaw() " + bytes.length + "bytes");
        BluetoothAdapter adapter = getDefaultAdapter();
        if (adapter == null) {
            LOGGER.error("no bluetooth adapter / bluetooth turned off");
            return;
        }
        // The configured hostname is matched against bonded device addresses, so it must hold the
        // printer's Bluetooth MAC.
        BluetoothDevice device = findBondedDevice(adapter, pos.getHostname());
        if (device == null) {
            LOGGER.error("bluetooth printer not found");
            return;
        }

        BluetoothSocket socket = null;
        try {
            socket = openSocket(device);
            if (socket == null) {
                LOGGER.error("bluetooth socket could not be opened");
                return;
            }
            sendData(bytes, socket);
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.error("post BT sleep interrupted", e);
        } catch (SecurityException e) {
            LOGGER.error("getSocket() failed permissione", e);
        } finally {
            // The socket is closed even when sendData throws. The IOException still reaches the
            // caller.
            if (null != socket) {
                socket.close();
            }
        }
    }
}
