/*
 * Asks the camera for its storage figures and passes them to the listener as a StorageSpace.
 * getSendData sends only the action name X_GetStorage. raiseResponse reads three output arguments
 * of the returned Action as longs for the total, available and used sizes. A missing listener, a
 * null response or values that cannot be parsed end the call early; the last two report code 150.
 */
package com.samsung.android.sdk.gear360.core.command.device;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.StorageSpace;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

/**
 * Command to get device storage information.
 */
public class StorageInformationCommand extends AbstractCommand {
    private final String logTag = getClass().getSimpleName();

    private CommandListener<StorageSpace> listener = null;

    /**
     * Replaced on every response; if parsing fails partway, the partly filled object remains here
     * but is not delivered.
     */
    private StorageSpace storageSpace;

    public StorageInformationCommand(CommandId id,
                                     CommandListener<StorageSpace> listener) {
        super(id);

        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ActionType", "X_GetStorage");
        return params;
    }

    @Override
    public void raiseResponse(Object responseData) {
        // Without a listener, the response is logged and then discarded.
        if (listener == null) {
            Debug.error(logTag, "Null listener");
            return;
        }

        if (responseData == null) {
            listener.onFailed(150, "Null response data");
            return;
        }

        try {
            Action action = (Action) responseData;

            storageSpace = new StorageSpace();
            // Empty, missing or non-numeric text throws NumberFormatException, which the catch
            // reports as a parsing failure; a later field is left unset if an earlier one fails.
            storageSpace.totalSize = Long.parseLong(action.getArgumentValue("TotalSpaceValue"));
            storageSpace.availableSize = Long.parseLong(action.getArgumentValue("AvaiableSpaceValue"));
            storageSpace.usedSize = Long.parseLong(action.getArgumentValue("UsedSpaceValue"));
        } catch (NumberFormatException | NullPointerException e) {
            Debug.error(logTag, "Parsing error: " + e.toString());
            listener.onFailed(150, "Parsing error");
            return;
        }

        if (storageSpace == null) {
            listener.onFailed(150, "Null storage space");
            return;
        }

        listener.onDataReceived(storageSpace);
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
