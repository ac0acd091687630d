/*
 * Supplies the `TseConnector` that fiscal code should use.
 */
package com.lorbedex.oos.pos.business.fiscal;

public interface TseConnectorProvider {

    TseConnector getConnector();

}
