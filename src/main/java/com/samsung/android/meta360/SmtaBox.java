/*
 * Serializes a full box of type smta whose content after the version and flags word is a fixed
 * 14-byte record laid out like a nested box: the size 14, the type saut, a 32-bit zero and two
 * zero bytes. Parsing reads only version and flags.
 */
package com.samsung.android.meta360;

import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.AbstractFullBox;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class SmtaBox extends AbstractFullBox {
    private int version = 0;
    private int flags = 0;

    SmtaBox() {
        super("smta");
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

    protected final void getContent(ByteBuffer content) {
        setVersion(this.version);
        setFlags(this.flags);
        writeVersionAndFlags(content);
        IsoTypeWriter.writeUInt32(content, 14);
        content.put("saut".getBytes(StandardCharsets.UTF_8));
        IsoTypeWriter.writeUInt32BE(content, 0);
        IsoTypeWriter.writeUInt8(content, 0);
        IsoTypeWriter.writeUInt8(content, 0);
    }

    public final String toString() {
        return "m360Box[]";
    }

    protected final void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);
    }

    /**
     * 4 for version and flags plus 4 + 4 + 4 + 1 + 1 = 14 for the record gives 18.
     */
    protected final long getContentSize() {
        return 18;
    }
}
