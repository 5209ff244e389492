/*
 * Caches the camera's supported values for each setting, and a single supported-list command fills
 * the whole map. fetchSupportedList refreshes the map without a callback. getSupportedValues
 * answers from the cache, or fetches first when the map is empty, and clearCache makes the next
 * lookup fetch again. A reply replaces the contents while holding the map's lock, so a get sees
 * the old set or the new one, never a mix.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportedListProvider {
    private final ConnectionManager connectionManager;
    private final CommandFactory commandFactory;
    private final String tag = SupportedListProvider.class.getSimpleName();
    /**
     * Maps each setting to its allowed values; an empty map means nothing has been fetched yet or
     * the cache was cleared.
     */
    private Map<SupportedSetting, List<String>> supportedSettings;

    public SupportedListProvider(ConnectionManager connectionManager, CommandFactory commandFactory) {
        super();
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedSettings = Collections.synchronizedMap(new HashMap<>());
    }

    public final void fetchSupportedList() {
        this.requestSupportedList(null);
    }

    public final void clearCache() {
        if(!this.supportedSettings.isEmpty()) {
            this.supportedSettings.clear();
        }
    }

    public final void getSupportedValues(ResponseListener<List<String>> listener, SupportedSetting setting) {
        // Only an empty cache triggers a request; a setting missing from a non-empty cache yields
        // null at once.
        if(this.supportedSettings.isEmpty()) {
            this.requestSupportedList(new ResponseListener() {
                public final void onFailed(ResponseListener.ErrorCode code, String message) {
                    if(listener != null) {
                        listener.onFailed(code, message);
                    }
                }

                public final void onSucceed(Object result) {
                    if(listener != null) {
                        // Reads the map after the refresh has stored it; the value is null if the
                        // camera listed nothing for this setting.
                        listener.onSucceed(SupportedListProvider.this.supportedSettings.get(setting));
                    }
                }
            });
            return;
        }

        if(listener != null) {
            listener.onSucceed(this.supportedSettings.get(setting));
        }
    }

    /**
     * The listener is null for a background refresh, so every outcome checks it before calling.
     */
    private void requestSupportedList(ResponseListener<Void> listener) {
        if(this.connectionManager != null) {
            this.connectionManager.sendMessage(this.commandFactory.createCommand(CommandId.GET_SUPPORTED_LIST_PHONE_CAMERA, new CommandListener() {
                public final void onFailed(int code, String message) {
                    Debug.error(SupportedListProvider.this.tag, "Fail - " + CommandId.GET_SUPPORTED_LIST_PHONE_CAMERA);
                    if(listener != null) {
                        // The integer code from the command layer is converted to an ErrorCode for
                        // the caller.
                        listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
                    }
                }

                public final void onDataReceived(Object data) {
                    Map settings = (Map)data;
                    // A null payload fails with RESPONSE_INVALID and leaves the existing cache as
                    // it was.
                    if(settings == null) {
                        if(listener != null) {
                            listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "Setting information is invalid");
                        }

                        return;
                    }

                    Debug.info(SupportedListProvider.this.tag, "Success - " + CommandId.GET_SUPPORTED_LIST_PHONE_CAMERA);
                    // The clear and the refill run under the map's own lock, the same one its
                    // synchronized wrapper uses, so no get can run between them.
                    synchronized(SupportedListProvider.this.supportedSettings) {
                        if(!SupportedListProvider.this.supportedSettings.isEmpty()) {
                            SupportedListProvider.this.supportedSettings.clear();
                        }

                        SupportedListProvider.this.supportedSettings.putAll(settings);
                    }
                    if(listener != null) {
                        listener.onSucceed(null);
                    }
                }
            }));
            return;
        }

        // Without a connection manager nothing is sent, and the caller gets UNKNOWN.
        if(listener != null) {
            listener.onFailed(ResponseListener.ErrorCode.UNKNOWN, "Connection manager is invalid");
        }
    }
}
