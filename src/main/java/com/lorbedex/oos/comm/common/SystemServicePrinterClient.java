/*
 * Printer contract with a separate initialize step; print takes an item URL instead of bytes.
 */
package com.lorbedex.oos.comm.common;

import com.lorbedex.oos.pos.entity.config.HostConfiguration;

public interface SystemServicePrinterClient {

    void initialize();

    void print(HostConfiguration hostConfiguration, String itemUrl);
}
