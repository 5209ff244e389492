/*
 * Requests remaining-storage figures and converts three reply arguments (RemainRecTime, AVAILSHOTS
 * and CardStatusValue) into a RemainingStorageInformation for the listener. Number parsing and
 * card-state conversion are guarded separately, so each failure gets its own message, both with
 * code 150.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;

public class GetRemainingStorageCommand extends AbstractCommand {

    private final String tag = getClass().getSimpleName();

    private CommandListener<RemainingStorageInformation> listener;

    public GetRemainingStorageCommand(CommandId id, CommandListener<RemainingStorageInformation> listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> actionMap = new HashMap<>();
        actionMap.put("ActionType", "X_GetRemainStorageInfo");

        return actionMap;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            if (data == null) {
                listener.onFailed(150, "Null response data");
                return;
            }
            Action action = (Action) data;

            int remainSec;
            int remainShots;
            RemainingStorageInformation.CardState cardState;

            try {
                // Both counts must be decimal integers. For example, "3600" and "250" give
                // remainSec 3600 and remainShots 250. A null, empty or non-numeric value throws
                // NumberFormatException and ends in "Parsing error".
                remainSec = Integer.parseInt(action.getArgumentValue("RemainRecTime"));
                remainShots = Integer.parseInt(action.getArgumentValue("AVAILSHOTS"));
            } catch (NumberFormatException e) {
                Debug.error(tag, "Parsing error: " + e.toString());
                listener.onFailed(150, "Parsing error");
                return;
            }

            try {
                // Runs only after both numbers have parsed. Any IllegalArgumentException from
                // convertFrom is reported as a converting error rather than a parsing error.
                cardState = RemainingStorageInformation.CardState.convertFrom(action.getArgumentValue("CardStatusValue"));
            } catch (IllegalArgumentException e) {
                Debug.error(tag, "Converting error: " + e.toString());
                listener.onFailed(150, "Converting error");
                return;
            }

            listener.onDataReceived(new RemainingStorageInformation(remainSec, remainShots, cardState));
        } else {
            // Unlike the sibling commands, a missing listener is logged rather than silently
            // ignored.
            Debug.error(tag, "Null listener");
        }
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
