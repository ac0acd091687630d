/*
 * Printer contract taking a byte array and a target HostConfiguration, with no checked exception.
 */
package com.lorbedex.oos.comm.common;

import com.lorbedex.oos.pos.entity.config.HostConfiguration;

public interface UsbPrinterClient {

	void print(HostConfiguration hostConfiguration, byte[] asciiBytes);

}
