package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandListener;

/**
 * Delete-by-id answer: success refreshes the database, and failure is reported with the id list
 * rendered by toString.
 */
final class FileManager$15$1 implements CommandListener {
    FileManager$15$1(FileManager$15 owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(Object obj) {
        this.owner.owner.updateDataBase(new FileManager$15$1$1(this));
    }

    @Override
    public final void onFailed(int code, String message) {
        this.owner.owner.sendFileIdSearchFailedResponse(this.owner.listener, code, message, this.owner.fileIds.toString());
    }

    final FileManager$15 owner;
}
