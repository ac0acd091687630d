/*
 * Contract for sending raw bytes to the printer described by a HostConfiguration, reporting
 * failures as IOException.
 */
package com.lorbedex.oos.comm.common;

import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import java.io.IOException;

public interface BluetoothPrinterClient {

    void print(HostConfiguration hostConfiguration, byte[] bytes) throws IOException;
}
