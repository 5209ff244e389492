/*
 * Reports storage as available and total int sizes plus a CardState. All three are fixed by the
 * constructor and exposed only through getters.
 */
package com.samsung.android.sdk.gear360.core.data;

public class RemainingStorageInformation {

    private CardState cardState;
    private int availableSize;
    private int totalSize;

    /**
     * Arguments come in the order available, total, state, unlike the field order; nothing checks
     * that available is no larger than total.
     */
    public RemainingStorageInformation(int availableSize, int totalSize, CardState cardState) {
        this.availableSize = availableSize;
        this.totalSize = totalSize;
        this.cardState = cardState;
    }

    public final CardState getCardState() {
        return this.cardState;
    }

    public final int getAvailableSize() {
        return this.availableSize;
    }

    public final int getTotalSize() {
        return this.totalSize;
    }

    public enum CardState {
        INTERNAL("Internal"),
        EXTERNAL("External"),
        ERROR("Error");

        private String mValue;

        private CardState(String value) {
            this.mValue = value;
        }

        public final String getValue() {
            return this.mValue;
        }

        /**
         * Matches ignoring case, so "external" gives EXTERNAL. Unmatched or null text throws
         * IllegalArgumentException with that value as its message.
         */
        public static CardState convertFrom(String value) throws IllegalArgumentException {
            CardState[] states;
            int count = (states = values()).length;

            for (int index = 0; index < count; ++index) {
                CardState state = states[index];
                if (state.getValue().equalsIgnoreCase(value)) {
                    return state;
                }
            }

            throw new IllegalArgumentException(value);
        }
    }
}
