package com.lorbedex.oos.pos.app.event;

import android.app.Activity;

import com.lorbedex.oos.pos.business.engine.PosEngineListener;

/**
 * this listener declares additional method to return the activity under which the call to the listener will be started.
 * 
 * events are dispatched directly to the specific activity (runOnUiThread is called on the attached Activity).
 * this can be used to direct events into the currently active GUI part without a lot context knowledge.
 * 
 */
public interface ActivityAwarePosEngineListener extends PosEngineListener {
	
	public Activity getActivity();
}
