/*
 * Sends the one-entry request {ActionType=X_SyncList} and passes the outcome to a listener without
 * reading any response data. Success is reported as null, and errors are passed on unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.file;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

import java.util.HashMap;

/**
 * Command to sync the data base from camera.
 */
public class DataBaseSyncCommand extends AbstractCommand {
    /**
     * May be null; in that case both success and failure are dropped without notice.
     */
    private CommandListener<Void> listener = null;

    public DataBaseSyncCommand(CommandId id, CommandListener<Void> listener) {
        super(id);

        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ActionType", "X_SyncList");
        return params;
    }

    @Override
    public void raiseResponse(Object responseData) {
        if (listener != null) {
            listener.onDataReceived(null);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
