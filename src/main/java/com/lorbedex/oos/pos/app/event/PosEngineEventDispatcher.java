package com.lorbedex.oos.pos.app.event;

import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dispatches pos events to the listeners registered per event class.
 * activity aware listeners are called on the UI thread of their activity.
 *       
 */
public class PosEngineEventDispatcher implements PosEngineListener {

	private static final Logger logger = LoggerFactory.getLogger(PosEngineEventDispatcher.class);

	/** the plain listeners, registered per event class **/
	private final Map<Class, Collection<PosEngineListener>> plainListeners = new HashMap<Class, Collection<PosEngineListener>>();

	/** the activity aware listeners, registered per event class **/
	private final Map<Class, Collection<ActivityAwarePosEngineListener>> activityListeners = new HashMap<Class, Collection<ActivityAwarePosEngineListener>>();

	/**
	* {@inheritDoc}
	*/
	@Override
	public void onEvent(final PosEvent event) {

		/* we are iterating over a copy of the listener list, taken under the lock, in order to avoid concurrent modification.
		 * this way it does not matter anymore if a new listener is attached or an existing is detached
		 */
		final Collection<ActivityAwarePosEngineListener> activityEventListenerCollection;
		synchronized (activityListeners) {
			final Collection<ActivityAwarePosEngineListener> registeredListeners = activityListeners.get(event.getClass());
			activityEventListenerCollection = registeredListeners == null ? null : new HashSet<ActivityAwarePosEngineListener>(registeredListeners);
		}
		if (activityEventListenerCollection != null) {
			for (final ActivityAwarePosEngineListener activityAwarePosEngineListener : activityEventListenerCollection) {
				/**
				 * TODO how can we clean this up, i.e. do we have a proof that the listener is not used anymore?
				 */
				logger.info("TARGET " + activityAwarePosEngineListener);
				activityAwarePosEngineListener.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logger.info("PosEngineEventDispatcher.onEvent(Activity/{}#{}) to {}", event.getClass().getSimpleName(), event.sequenceNumber,
								activityAwarePosEngineListener);
						activityAwarePosEngineListener.onEvent(event);
					}
				});
			}
		}
		/* iterate over a copy taken under the lock so that (un)registration during dispatch does not interfere */
		final Collection<PosEngineListener> eventListenerCollection;
		synchronized (plainListeners) {
			final Collection<PosEngineListener> registeredListeners = plainListeners.get(event.getClass());
			eventListenerCollection = registeredListeners == null ? null : new HashSet<PosEngineListener>(registeredListeners);
		}
		if (eventListenerCollection != null) {
			for (final PosEngineListener listener : eventListenerCollection) {
				logger.info("PosEngineEventDispatcher.onEvent(nonActivity/{}#{}) to {}", event.getClass().getSimpleName(), event.sequenceNumber, listener);
				listener.onEvent(event);
			}
		}
	}

	/**
	 * register a listeners for the given events
	 * @param eventListener
	 * @param eventClasses
	 */
	public void registerListener(final PosEngineListener eventListener, final Class... eventClasses) {

		if (eventListener instanceof ActivityAwarePosEngineListener) {

			final ActivityAwarePosEngineListener activityAwarePosEngineListener = (ActivityAwarePosEngineListener) eventListener;
			synchronized (activityListeners) {
				for (final Class eventClass : eventClasses) {

					/* make sure to create the listener set if not yet there */
					Collection<ActivityAwarePosEngineListener> listenerSet = activityListeners.get(eventClass);
					if (listenerSet == null) {
						listenerSet = new HashSet<ActivityAwarePosEngineListener>();
						activityListeners.put(eventClass, listenerSet);
					}
					listenerSet.add(activityAwarePosEngineListener);
				}
			}
		} else {
			synchronized (plainListeners) {
				for (final Class eventClass : eventClasses) {
					/* make sure to create the listener set if not yet there */
					Collection<PosEngineListener> eventListenerCollection = plainListeners.get(eventClass);
					if (eventListenerCollection == null) {
						eventListenerCollection = new HashSet<PosEngineListener>();
						plainListeners.put(eventClass, eventListenerCollection);
					}
					eventListenerCollection.add(eventListener);
				}
			}
		}
	}

	public void unregisterListener(final PosEngineListener eventListener) {

		if (eventListener instanceof ActivityAwarePosEngineListener) {
			synchronized (activityListeners) {
				for (final Class eventClass : activityListeners.keySet()) {
					activityListeners.get(eventClass).remove(eventListener);
				}
			}
		} else {
			synchronized (plainListeners) {
				for (final Class eventClass : plainListeners.keySet()) {
					plainListeners.get(eventClass).remove(eventListener);
				}
			}
		}
	}
}
