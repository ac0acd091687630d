/*
 * Callback by which a fragment asks its host to refill the fragment's fields from stored data.
 */
package com.lorbedex.oos.pos.app.setup;

public interface EnterExactChangeListener {
    void onExactChangeUpdated();
}
