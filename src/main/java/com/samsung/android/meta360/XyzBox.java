/*
 * Writes a box of type ©xyz whose content is just text as US-ASCII bytes, with no version and
 * flags word, while its reported content size is fixed at 22.
 */
package com.samsung.android.meta360;

import com.googlecode.mp4parser.AbstractFullBox;
import com.samsung.android.meta360.util.Debug;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class XyzBox extends AbstractFullBox {
    private String text = null;

    XyzBox() {
        super("©xyz");
    }

    final void setText(String xyzValue) {
        this.text = xyzValue;
    }

    public final String toString() {
        return "xyzBox[]";
    }

    protected final void getContent(ByteBuffer byteBuffer) {
        Debug.logDebug("xyz", "xyzValue: " + this.text + "   length: " + this.text.getBytes(StandardCharsets.US_ASCII).length);
        byteBuffer.put(this.text.getBytes(StandardCharsets.US_ASCII));
    }

    protected final void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);
    }

    /**
     * Only text of exactly 22 ASCII bytes makes the written content match this size.
     */
    protected final long getContentSize() {
        return 22;
    }
}
