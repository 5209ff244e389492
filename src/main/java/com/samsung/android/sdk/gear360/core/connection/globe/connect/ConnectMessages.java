/*
 * Three string-backed enums hold the wire values for a message description, a request type and a
 * response type. Each constant keeps one string, which getValue returns. convertFrom maps a
 * received string back by scanning values() in declaration order and returning the first exact,
 * case-sensitive match, or null when nothing matches. Request and Response share "config-info",
 * "info" and "device-desc-url", so each of those strings converts to the same-named constant in
 * either enum.
 */
package com.samsung.android.sdk.gear360.core.connection.globe.connect;

public class ConnectMessages {

    public enum Description {
        LIVE_VIEWFINDER("liveview"),
        LIVE_BROADCAST("broadcast"),
        TIMEOUT("timeout");

        private final String mValue;

        private Description(final String value) {
            mValue = value;
        }

        /**
         * A null argument returns null rather than throwing, because equals is called on the
         * constant's own value. "LiveView" also returns null, since the match is case-sensitive.
         */
        public static Description convertFrom(final String value) {

            Description[] types = values();
            for (Description type : types) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public final String getValue() {

            return mValue;
        }
    }

    public enum Response {
        /**
         * The date-time, widget-info and command replies end in "-rsp", while the matching Request
         * values end in "-req".
         */
        INFO_DATETIME("date-time-rsp"),
        INFO_WIDGET("widget-info-rsp"),
        INFO_CONFIG("config-info"),
        INFO_DEVICE("info"),
        DEVICE_URL("device-desc-url"),
        COMMAND("cmd-rsp");

        private final String mValue;

        private Response(final String value) {
            mValue = value;
        }

        /**
         * Same lookup as Description.convertFrom: it returns the first exact match, or null for
         * unknown or null input.
         */
        public static Response convertFrom(final String value) {

            Response[] types = values();
            for (Response type : types) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public final String getValue() {

            return mValue;
        }
    }

    public enum Request {
        INFO_DATETIME("date-time-req"),
        INFO_WIDGET("widget-info-req"),
        INFO_CONFIG("config-info"),
        INFO_DEVICE("info"),
        DEVICE_URL("device-desc-url"),
        COMMAND("cmd-req");

        private final String mValue;

        private Request(final String value) {
            mValue = value;
        }

        /**
         * Same lookup as the other enums; "config-info" yields Request.INFO_CONFIG here and
         * Response.INFO_CONFIG in Response.convertFrom.
         */
        public static Request convertFrom(final String value) {

            Request[] types = values();
            for (Request type : types) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public final String getValue() {

            return mValue;
        }
    }
}
