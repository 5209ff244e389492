package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;

/**
 * Finishes delete-all once the database update returns: success carries null, and the failure's
 * int code is mapped through ErrorCode.convertFrom.
 */
final class FileManager$16$1$1 implements CommandListener {
    FileManager$16$1$1(FileManager$16$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onSucceed(null);
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onFailed(ResponseListener.ErrorCode.convertFrom(code), message);
        }
    }

    private FileManager$16$1 owner;
}
