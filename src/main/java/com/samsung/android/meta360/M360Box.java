/*
 * Serializes a full box of type m360 whose content is the version and flags word followed by mode
 * as an unsigned 32-bit value; parsing reads only version and flags, so mode is not restored from
 * a parsed box.
 */
package com.samsung.android.meta360;

import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.AbstractFullBox;

import java.nio.ByteBuffer;

final class M360Box extends AbstractFullBox {
    private int version = 0;
    private int flags = 0;
    private int mode = 0;

    M360Box() {
        super("m360");
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    protected final void getContent(ByteBuffer content) {
        setVersion(this.version);
        setFlags(this.flags);
        writeVersionAndFlags(content);
        IsoTypeWriter.writeUInt32(content, this.mode);
    }

    public final String toString() {
        return "m360Box[]";
    }

    protected final void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);
    }

    /**
     * 4 bytes of version and flags plus 4 for mode; must stay equal to what getContent writes.
     */
    protected final long getContentSize() {
        return 8;
    }
}
