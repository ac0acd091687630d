/*
 * Marker interface with no methods; PrintService chooses a renderer by the concrete implementing
 * type.
 */
package com.lorbedex.oos.pos.business.peripheral;

public interface Printable {
}
