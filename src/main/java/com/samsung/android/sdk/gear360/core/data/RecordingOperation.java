/*
 * Names the two recording operations, pause and resume, each with the text value used for lookup.
 */
package com.samsung.android.sdk.gear360.core.data;

public enum RecordingOperation {
    PAUSE("Pause"),
    RESUME("Resume");

    private String mValue;


    private RecordingOperation(String value) {
        this.mValue = value;
    }

    public final String getValue() {
        return this.mValue;
    }


    /**
     * Case-insensitive lookup: "pause" gives PAUSE. Anything else, null included, throws
     * IllegalArgumentException carrying that value.
     */
    public static RecordingOperation convertFrom(String value) throws IllegalArgumentException {
        RecordingOperation[] operations;
        int count = (operations = values()).length;

        for (int index = 0; index < count; ++index) {
            RecordingOperation operation = operations[index];
            if (operation.getValue().equalsIgnoreCase(value)) {
                return operation;
            }
        }

        throw new IllegalArgumentException(value);
    }

}
