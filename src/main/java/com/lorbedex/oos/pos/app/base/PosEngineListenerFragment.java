/*
 * Fragment that receives PosEngine events only while resumed: onResume registers it for the
 * constructor's event classes, and onPause unregisters it. eventDispatcher is injected in
 * PosFragment.onCreate, which runs before both callbacks.
 */
package com.lorbedex.oos.pos.app.base;

import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;

import javax.inject.Inject;

public abstract class PosEngineListenerFragment extends PosFragment implements ActivityAwarePosEngineListener {
    
    @Inject PosEngineEventDispatcher eventDispatcher;
    private final Class[] eventClasses;

    public PosEngineListenerFragment(Class... eventClasses) {
        this.eventClasses = eventClasses;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        eventDispatcher.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventDispatcher.registerListener(this, eventClasses);
    }
}
