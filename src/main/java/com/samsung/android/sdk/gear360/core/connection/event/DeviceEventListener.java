package com.samsung.android.sdk.gear360.core.connection.event;

/**
 * Receives device events (CommandId values) from DeviceEventMediator. data[0] is the notified
 * value.
 */
public interface DeviceEventListener {

    int[] getInterestEventIdList();

    void onEventReceived(int eventId, Object... data);
}
