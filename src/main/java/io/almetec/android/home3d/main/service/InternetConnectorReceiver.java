/*
 * Each connectivity broadcast, whatever its intent carries, becomes one ConnectionStateEvent
 * posted on the default EventBus for any subscribed screen.
 */
package io.almetec.android.home3d.main.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.almetec.android.home3d.main.eventbus.ConnectionStateEvent;
import io.almetec.android.home3d.main.utilities.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns connectivity broadcasts into ConnectionStateEvents for the screens.
 */
public class InternetConnectorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The online state is read fresh from Utils.isOnline, not from the broadcast's extras.
        EventBus.getDefault().post(new ConnectionStateEvent(Utils.isOnline(context)));
    }
}
