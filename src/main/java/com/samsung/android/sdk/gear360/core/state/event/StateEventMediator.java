/*
 * Keeps listeners per event name and, on dispatch, calls each registered listener's onStateChanged
 * with the previous and new value.
 */
package com.samsung.android.sdk.gear360.core.state.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A mediator for dispatching state events.
 */
public class StateEventMediator {
    /**
     * Each event name maps to its listeners in the order they were added, with duplicates kept; a
     * list is created on the first add for that event.
     */
    private HashMap<String, List<StateEventListener>> listenersByEvent = new HashMap<String, List<StateEventListener>>();

    /** @hide */
    public final void dispatchStateChanged(String event, Object prevValue, Object newValue) {
        // An event with no registered listeners finds no list, so the dispatch does nothing.
        List<StateEventListener> listeners = listenersByEvent.get(event);
        if (listeners != null) {
            for (StateEventListener listener : listeners) {
                // addListener accepts null, so null entries are skipped here.
                if (listener != null) {
                    listener.onStateChanged(prevValue, newValue);
                }
            }
        }
    }

    /** Registers listener for event; the same listener may be added for several events. */
    public final void addListener(String event, StateEventListener listener) {
        if (!listenersByEvent.containsKey(event)) {
            listenersByEvent.put(event, new ArrayList<StateEventListener>());
        }
        listenersByEvent.get(event).add(listener);
    }
}
