/*
 * Stores one process name in a full box whose content is the 4-byte version and flags word
 * followed by the name's UTF-8 bytes, with no length or terminator, so parsing takes every
 * remaining byte as the name.
 */
package com.samsung.android.meta360;

import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.Utf8;
import com.googlecode.mp4parser.AbstractFullBox;

import java.nio.ByteBuffer;

final class CameraProcBox extends AbstractFullBox {
    private String processName;

    CameraProcBox() {
        super("capm ");
    }

    final void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * Example: "abc" gives 3 + 4 = 7 bytes, matching what getContent writes.
     */
    protected final long getContentSize() {
        return ((long) Utf8.utf8StringLengthInBytes(this.processName)) + 4;
    }

    public final void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);
        this.processName = IsoTypeReader.readString(content, content.remaining());
    }

    protected final void getContent(ByteBuffer byteBuffer) {
        writeVersionAndFlags(byteBuffer);
        byteBuffer.put(Utf8.convert(this.processName));
    }

    public final String toString() {
        return "canera prodect{procName='" + this.processName + '\'' + '}';
    }
}
