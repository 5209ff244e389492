package com.samsung.android.sdk.gear360.core.state.event;

/**
 * Receives a state change from StateEventMediator.
 */
public interface StateEventListener {

    void onStateChanged(Object prevValue, Object newValue);
}
