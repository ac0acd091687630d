package com.lorbedex.oos.pos.cardpayment.opi.service.pos;

import java.util.ArrayList;
import java.util.List;

/**
 * One Output element of a terminal DeviceRequest: the device it is meant for and its text lines.
 */
public class Output {
    /**
     * The OutDeviceTarget values the connector handles.
     */
    public enum DeviceTarget {
        CashierDisplay,
        Printer,
        PrinterReceipt
    }

    private final DeviceTarget deviceTarget;
    private final List<String> lines;

    /**
     * Keeps a copy of the lines in the given order.
     */
    public Output(DeviceTarget deviceTarget, List<String> lines) {
        this.deviceTarget = deviceTarget;
        this.lines = new ArrayList<String>(lines);
    }

    public DeviceTarget getDeviceTarget() {
        return deviceTarget;
    }

    /**
     * Returns a new array of the text lines on every call.
     */
    public String[] toStringArray() {
        return lines.toArray(new String[lines.size()]);
    }

    @Override
    public String toString() {
        return String.format("Output{deviceTarget=%s, lines=%s}", deviceTarget, lines);
    }
}
