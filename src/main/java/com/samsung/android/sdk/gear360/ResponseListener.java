package com.samsung.android.sdk.gear360;

/**
 * Receives the result of an SDK request.
 *
 * @param <T> type of the result
 */
public interface ResponseListener<T> {

    /**
     * Kind of failure. Each kind stands for one or more raw codes: UPnP/HTTP codes from the
     * camera, 150 for an answer that could not be parsed, 503 when the camera is not connected;
     * the first code of a kind is the one the SDK itself raises.
     */
    enum ErrorCode {
        UNKNOWN(-1),
        REQUEST_INVALID(400, 401, 402, 600, 601, 602),
        REQUEST_DUPLICATE(409),
        RESPONSE_INVALID(150),
        STATE_IMPROPER(503),
        STORAGE_ERROR(720),
        STORAGE_FULL(507),
        FILE_NOT_FOUND(891, 701, 714),
        DEVICE_INTERNAL_ERROR(501, 500);

        private final int[] mValues;

        ErrorCode(int... values) {
            this.mValues = values;
        }

        /**
         * Gets the raw codes of this kind.
         *
         * @return the raw codes, the SDK's own first
         */
        public final int[] getValues() {
            return mValues;
        }

        /**
         * Gets the kind of a raw code.
         *
         * @param value raw error code
         * @return the kind holding the code, or UNKNOWN
         */
        public static ErrorCode convertFrom(int value) {
            for (ErrorCode errorCode : values()) {
                for (int code : errorCode.mValues) {
                    if (code == value) {
                        return errorCode;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    void onSucceed(T result);

    void onFailed(ErrorCode errorCode, String errorMessage);
}
