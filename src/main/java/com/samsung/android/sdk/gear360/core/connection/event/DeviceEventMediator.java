/*
 * Routes device events by integer id to interested listeners. Each listener names its ids through
 * getInterestEventIdList. addListener files it under each id, dispatchEvent calls onEventReceived
 * on every listener filed under the event id, and removeListener drops it from each list. Removal
 * relies on the listener returning the same ids it returned when added.
 */
package com.samsung.android.sdk.gear360.core.connection.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceEventMediator {
    /**
     * Lists are created on first registration for an id and never removed, so an id may map to an
     * empty list.
     */
    private HashMap<Integer, List<DeviceEventListener>> listenersByEventId = new HashMap<Integer, List<DeviceEventListener>>();

    public final void dispatchEvent(int eventId, Object... data) {
        List<DeviceEventListener> listeners = listenersByEventId.get(eventId);

        if (listeners != null) {
            // Iterating a copy lets listeners add or remove listeners during dispatch without a
            // ConcurrentModificationException. Those changes apply from the next dispatch.
            for (DeviceEventListener listener : new ArrayList<DeviceEventListener>(listeners)) {
                if (listener != null) {
                    listener.onEventReceived(eventId, data);
                }
            }
        }
    }

    public final void addListener(DeviceEventListener listerner) {
        if (listerner == null) {
            return;
        }

        int[] eventIds = listerner.getInterestEventIdList();
        // A null or empty id list means the listener is never registered.
        if ((eventIds == null) || (eventIds.length == 0)) {
            return;
        }

        int eventId;
        for (int i = 0; i < eventIds.length; i++) {
            eventId = eventIds[i];

            if (!listenersByEventId.containsKey(eventId)) {
                listenersByEventId.put(eventId, new ArrayList<DeviceEventListener>());
            }

            // No duplicate check is made, so adding the same listener twice makes it run twice per
            // event. One removeListener then takes out only one copy, because List.remove drops
            // the first match.
            listenersByEventId.get(eventId).add(listerner);
        }
    }

    public final void removeListener(DeviceEventListener listerner) {
        if (listerner == null) {
            return;
        }

        int[] eventIds = listerner.getInterestEventIdList();
        if ((eventIds == null) || (eventIds.length == 0)) {
            return;
        }

        int eventId;
        for (int i = 0; i < eventIds.length; i++) {
            eventId = eventIds[i];
            List<DeviceEventListener> eventListeners = listenersByEventId.get(eventId);
            if (eventListeners != null) {
                eventListeners.remove(listerner);
            }
        }
    }
}
