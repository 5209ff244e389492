/*
 * Tracks phone activity for the camera's auto power-off. A time-update listener on the connection
 * stamps the time of the latest update. A set of check items records activities that must keep the
 * device awake: video play, file copy and image preview. When the camera sends its power-off-time
 * event with "Auto Power Off", the phone replies with the idle seconds since the last update, or 0
 * while any item is disabled. stop() detaches the listeners from the connection manager.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PowerOffTimeCheck {
    enum CheckItem {
        VIDEO_PLAY,
        FILE_COPY,
        IMAGE_PREVIEW;
    }

    private CommandFactory commandFactory;
    private ConnectionManager connectionManager;
    private DeviceEventListener eventListener;
    /**
     * Items currently holding off power-off; each appears at most once, because setItemDisabled
     * adds an item only when it is absent.
     */
    private List<CheckItem> disabledItems;
    /**
     * Wall-clock milliseconds of the latest recordTimeUpdate; it is 0 until the first update
     * arrives.
     */
    private long lastUpdateTime;
    private ConnectionManager.TimeUpdateListener timeUpdateListener;

    PowerOffTimeCheck(ConnectionManager connectionManager, CommandFactory commandFactory) {
        super();
        this.disabledItems = Collections.synchronizedList(new ArrayList<>());
        this.timeUpdateListener = new ConnectionManager.TimeUpdateListener() {
            public final void onUpdated() {
                PowerOffTimeCheck.this.recordTimeUpdate();
            }
        };
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        if(this.connectionManager != null && this.eventListener == null) {
            this.eventListener = new DeviceEventListener() {
                public final int[] getInterestEventIdList() {
                    int[] eventIds = new int[1];
                    eventIds[0] = CommandId.POWER_OFF_TIME_CHECK_UPDATE_CAMERA_PHONE.getValue();
                    return eventIds;
                }

                public final void onEventReceived(int eventId, Object[] args) {
                    if(eventId == CommandId.POWER_OFF_TIME_CHECK_UPDATE_CAMERA_PHONE.getValue()) {
                        // An event without arguments is ignored.
                        if((args == null) || args.length <= 0) {
                            return;
                        }

                        if("Auto Power Off".equalsIgnoreCase(((String)args[0]))) {
                            Debug.info("Auto power off time was reached and the message was received");
                            // Replies with the idle time as the Integer argument of the touch-time
                            // command; no command listener is attached to it.
                            PowerOffTimeCheck.this.connectionManager.send(PowerOffTimeCheck.this.commandFactory.createCommand(CommandId.SET_TOUCH_TIME_INFORMATION_PHONE_CAMERA, null, Integer.valueOf(PowerOffTimeCheck.this.getIdleSeconds())));
                        }
                    }
                }
            };
            this.connectionManager.registerEventListener(this.eventListener);
        }

        this.connectionManager.registerTimeUpdateListener(this.timeUpdateListener);
    }

    /**
     * After this, the power-off event listener (if one was made) and the time-update listener no
     * longer reach this object.
     */
    final void stop() {
        if(this.connectionManager != null && this.eventListener != null) {
            this.connectionManager.unregisterEventListener(this.eventListener);
        }

        this.eventListener = null;
        this.connectionManager.unregisterTimeUpdateListener(this.timeUpdateListener);
    }

    /**
     * An item is added only when disabling and absent, and removed only when enabling and present.
     * Repeated calls with the same state change nothing, so disabling twice and then enabling once
     * clears the item.
     */
    final synchronized void setItemDisabled(CheckItem item, boolean disabled) {
        if(item == null) {
            Debug.error("Check item is null");
            return;
        }

        if(!disabled || (this.disabledItems.contains(item))) {
            if((disabled) || !this.disabledItems.contains(item)) {
                return;
            }

            Debug.info("Power off was enabled for " + item.name());
            this.disabledItems.remove(item);
        }
        else {
            Debug.info("Power off was disabled for " + item.name());
            this.disabledItems.add(item);
        }
    }

    final synchronized void recordTimeUpdate() {
        Debug.info("Event occurred. Time was updated");
        this.lastUpdateTime = System.currentTimeMillis();
    }

    // Seconds since the last time update, or 0 while any item keeps the device awake
    private synchronized int getIdleSeconds() {
        int seconds;
        if(this.disabledItems.isEmpty()) {
            // Example: a last update 95,400 ms ago gives 95 seconds, because the integer division
            // drops the remainder.
            seconds = (int) ((System.currentTimeMillis() - this.lastUpdateTime) / 1000);
            Debug.info("Time diff: " + seconds);
        }
        else {
            seconds = 0;
        }

        return seconds;
    }
}
