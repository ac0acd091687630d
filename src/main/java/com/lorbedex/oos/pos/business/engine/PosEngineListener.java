/*
 * Single callback through which the engine delivers PosEvent objects.
 */
package com.lorbedex.oos.pos.business.engine;

public interface PosEngineListener {
    void onEvent(PosEvent event);
}
