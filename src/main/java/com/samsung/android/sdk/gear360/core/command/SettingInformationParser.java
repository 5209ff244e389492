/*
 * Turns an XML node from a camera response into either a SettingInformation object holding current
 * values or a map from SupportedSetting to lists of allowed values. Both public methods walk only
 * the node's direct children, skip children that have neither text nor subnodes, dispatch on the
 * exact element name, and ignore names they do not know. A value is read in one of three ways: as
 * the child's own text, as the text of its "Default" subelement through getDefaultValue, or as the
 * texts of "S" entries under a named container through getChildValues. All methods are static and
 * keep no state between calls.
 */
package com.samsung.android.sdk.gear360.core.command;

import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.xml.Node;

/**
 * Stateless helper; each call builds and returns a fresh result object.
 */
public class SettingInformationParser {

    /**
     * To parse the response message of getting or setting camera setting(s).
     *
     * @param node XML node that has got setting information.
     * @return instance of setting information
     */
    public static SettingInformation parseSettingInformation(Node node) {
        // Fields whose element is absent from the node are never set here, so they keep whatever
        // SettingInformation holds after construction.
        SettingInformation info = new SettingInformation();
        for (int i = 0; i < node.getNNodes(); ++i) {
            Node child = node.getNode(i);
            // A child is dropped only when it has no text and also no subnodes; a container such
            // as DialModeValue usually has empty text but carries its data in a Default or
            // Supports subelement, so it must survive this check.
            if (child.getValue() == null || child.getValue().isEmpty()) {
                if (child.getNNodes() == 0) {
                    // omit empty value node
                    continue;
                }
            }
            // The string switch is case-sensitive; if the same element name appears twice, its
            // setter is simply called again with the later value.
            switch (child.getName()) {
                case "Version":
                    info.setVersion(child.getValue());
                    break;

                case "DialModeValue":
                    // getDefaultValue returns an empty string when no Default subelement exists,
                    // so the setter receives "" rather than null.
                    info.setShootingMode(getDefaultValue(child));
                    break;

                case "VideoResolutionValue":
                    info.setVideoResolution(getDefaultValue(child));
                    break;

                case "AVAILSHOTS":
                    // Integer.parseInt throws NumberFormatException on text such as "abc" or on a
                    // container child with no text, and nothing here catches it, so the whole
                    // parse fails; text "12" becomes 12.
                    info.setAvailableShot(Integer.parseInt(child.getValue()));
                    break;

                case "RemainRecTime":
                    info.setRemainRecordingTime(Long.parseLong(child.getValue()));
                    break;

                // Reset appears only in the supported-settings map; continue and break have the
                // same effect here because nothing follows the switch in the loop.
                case "ResetValue":
                    continue;

                case "EVValue":
                    // The Default text is parsed as a float, for example "-0.5" gives -0.5f; a
                    // missing Default yields "" and parseFloat("") throws NumberFormatException.
                    info.setExposureValue(Float.parseFloat(getDefaultValue(child)));
                    break;

                case "ISOValue":
                    info.setIsoSensitivity(getDefaultValue(child));
                    break;

                case "WBValue":
                    info.setWhiteBalance(getDefaultValue(child));
                    break;

                case "CardStatusValue":
                    info.setCardStatus(child.getValue());
                    break;

                case "DeviceStatus":
                    info.setDeviceStatus(child.getValue());
                    break;

                case "BeepValue":
                    info.setBeepVolume(getDefaultValue(child));
                    break;

                case "LEDValue":
                    // Only the exact text "On" gives true; "Off", "on" or a missing Default (empty
                    // string) all give false. The HDR and wind-cut cases below follow the same
                    // rule.
                    info.setLedOn("On".equals(getDefaultValue(child)));
                    break;

                case "AutoPowerOffValue":
                    info.setAutoPowerOffTime(getDefaultValue(child));
                    break;

                case "PhotoHDRValue":
                    info.setPhotoHdrOn("On".equals(getDefaultValue(child)));
                    break;

                case "MovieHDRValue":
                    info.setRecordingHdrOn("On".equals(getDefaultValue(child)));
                    break;

                case "WindCutValue":
                    info.setWindCutOn("On".equals(getDefaultValue(child)));
                    break;

                case "SharpnessValue":
                    info.setSharpness(getDefaultValue(child));
                    break;

                case "SwitchLensValue":
                    info.setLendsMode(getDefaultValue(child));
                    break;

                case "IntervalValue":
                    info.setTimeLapseInterval(getDefaultValue(child));
                    break;

                case "RecordingTimeValue":
                    // This element feeds two setters: the current looping time from Default, and
                    // the list under its "Disable" container, which is null when no Disable
                    // subelement exists.
                    info.setVideoLoopingRecordingTime(getDefaultValue(child));
                    info.setSupportedModes(getChildValues(child, "Disable"));
                    break;

                case "DualVideoResolutionValue":
                    info.setDualVideoResolution(getDefaultValue(child));
                    break;

                case "TimerValue":
                    info.setTimer(getDefaultValue(child));
                    break;

                case "MainLensValue":
                    info.setMainLens(getDefaultValue(child));
                    break;

                case "BatteryLevel":
                    // Same parse rule as AVAILSHOTS: non-numeric or missing text throws
                    // NumberFormatException out of this method.
                    info.setBatteryLevel(Integer.parseInt(child.getValue()));
                    break;

                case "ChargingStatus":
                    info.setChargingStatus(child.getValue());
                    break;

                case "LastFileURL":
                    info.setLastFileUrl(child.getValue());
                    break;

                case "FWVersion":
                    info.setFwVersion(child.getValue());
                    break;

                case "DeviceName":
                    info.setDeviceName(child.getValue());
                    break;

                case "FileCount":
                    info.setFileCount(Integer.parseInt(child.getValue()));
                    break;

                case "PhotoResolutionValue":
                    info.setPhotoResolution(getDefaultValue(child));
                    break;

                case "DualPhotoResolutionValue":
                    info.setDualPhotoResolution(getDefaultValue(child));
                    break;

                case "TimelapseResolutionValue":
                    info.setTimeLapseResolution(getDefaultValue(child));
                    break;

                case "DualTimelapseResolutionValue":
                    info.setDualTimeLapseResolution(getDefaultValue(child));
                    break;

                case "LoopingResolutionValue":
                    info.setVideoLoopingResolution(getDefaultValue(child));
                    break;

                case "DualLoopingResolutionValue":
                    info.setDualVideoLoopingResolution(getDefaultValue(child));
                    break;

                // The lower-case spelling must match exactly because the string switch is
                // case-sensitive.
                case "hdrResolutionValue":
                    info.setLandscapeHdrResolution(getDefaultValue(child));
                    break;

                case "DualHDRResolutionValue":
                    info.setDualLandscapeHdrResolution(getDefaultValue(child));
                    break;

                case "BCResolutionValue":
                    // Unlike the other resolutions, only the list under Supports is kept, not a
                    // Default; the list is null if there is no Supports child and empty if it has
                    // no non-empty S entries.
                    info.setSupportedLbcResolutionList(getChildValues(child, "Supports"));
                    break;

                case "DualdualBCResolutionValue":
                    info.setSupportedDualLbcResolutionList(getChildValues(child, "Supports"));
                    break;

                case "CalData":
                    // Collects the text of every subnode regardless of its name, in document
                    // order, dropping only null or empty texts; unlike getChildValues there is no
                    // filter on "S", and an empty list is stored when nothing qualifies.
                    List<String> opaxDataList = new ArrayList<>();
                    for (int j = 0; j < child.getNNodes(); ++j) {
                        Node opaxData = child.getNode(j);
                        if (opaxData.getValue() != null && !opaxData.getValue().isEmpty()) {
                            opaxDataList.add(opaxData.getValue());
                        }
                    }
                    info.setOpaxData(opaxDataList);
                    break;

                case "OpaiData":
                    info.setOpaiData(child.getValue());
                    break;

                // Ignore unknown nodes
                default:
                    // Unknown elements are skipped so new fields in a response do not break
                    // parsing.
                    continue;
            }

        }
        return info;
    }

    /**
     * Returns one map entry per recognised element, keyed by SupportedSetting, with the list read
     * from its Supports container. A value may be null when the element has no Supports child, and
     * a repeated element replaces the earlier entry. Elements carrying only status, such as
     * Version or BatteryLevel, are ignored here.
     */
    public static Map<SupportedSetting, List<String>> parseSupportedSettings(Node node) {
        Map<SupportedSetting, List<String>> settings = new HashMap<>();
        for (int i = 0; i < node.getNNodes(); ++i) {
            Node child = node.getNode(i);
            // Same skip rule as in parseSettingInformation: only children lacking both text and
            // subnodes are dropped.
            if (child.getValue() == null || child.getValue().isEmpty()) {
                if (child.getNNodes() == 0) {
                    // omit empty value node
                    continue;
                }
            }
            switch (child.getName()) {
                case "DialModeValue":
                    // For example, a DialModeValue holding Supports with S entries "A" and "B"
                    // produces SHOOTING_MODE mapped to [A, B].
                    settings.put(SupportedSetting.SHOOTING_MODE, getSupportedValues(child));
                    break;

                case "VideoResolutionValue":
                    settings.put(SupportedSetting.SINGLE_VIDEO_RESOLUTION, getSupportedValues(child));
                    break;

                case "EVValue":
                    settings.put(SupportedSetting.EXPOSURE_VALUE, getSupportedValues(child));
                    break;

                case "ISOValue":
                    settings.put(SupportedSetting.ISO_SENSITIVITY, getSupportedValues(child));
                    break;

                case "WBValue":
                    settings.put(SupportedSetting.WHITE_BALANCE, getSupportedValues(child));
                    break;

                case "BeepValue":
                    settings.put(SupportedSetting.BEEP_VOLUME, getSupportedValues(child));
                    break;

                case "LEDValue":
                    settings.put(SupportedSetting.LED_INDICATOR, getSupportedValues(child));
                    break;

                case "AutoPowerOffValue":
                    settings.put(SupportedSetting.AUTO_POWER_OFF_TIME, getSupportedValues(child));
                    break;

                case "PhotoHDRValue":
                    settings.put(SupportedSetting.PHOTO_HDR, getSupportedValues(child));
                    break;

                case "MovieHDRValue":
                    settings.put(SupportedSetting.RECORDING_HDR, getSupportedValues(child));
                    break;

                case "WindCutValue":
                    settings.put(SupportedSetting.WIND_CUT, getSupportedValues(child));
                    break;

                case "SharpnessValue":
                    settings.put(SupportedSetting.SHARPNESS, getSupportedValues(child));
                    break;

                case "SwitchLensValue":
                    settings.put(SupportedSetting.LENS_MODE, getSupportedValues(child));
                    break;

                case "IntervalValue":
                    settings.put(SupportedSetting.TIME_LAPSE_INTERVAL, getSupportedValues(child));
                    break;

                case "RecordingTimeValue":
                    settings.put(SupportedSetting.VIDEO_LOOPING_RECORDING_TIME, getSupportedValues(child));
                    break;

                case "DualVideoResolutionValue":
                    settings.put(SupportedSetting.DUAL_VIDEO_RESOLUTION, getSupportedValues(child));
                    break;

                case "TimerValue":
                    settings.put(SupportedSetting.TIMER, getSupportedValues(child));
                    break;

                // Reset is recorded here even though parseSettingInformation skips it.
                case "ResetValue":
                    settings.put(SupportedSetting.RESET, getSupportedValues(child));
                    break;

                case "MainLensValue":
                    settings.put(SupportedSetting.MAIN_LENS, getSupportedValues(child));
                    break;

                case "PhotoResolutionValue":
                    settings.put(SupportedSetting.SINGLE_PHOTO_RESOLUTION, getSupportedValues(child));
                    break;

                case "DualPhotoResolutionValue":
                    settings.put(SupportedSetting.DUAL_PHOTO_RESOLUTION, getSupportedValues(child));
                    break;

                case "TimelapseResolutionValue":
                    settings.put(SupportedSetting.SINGLE_TIME_LAPSE_RESOLUTION, getSupportedValues(child));
                    break;

                case "DualTimelapseResolutionValue":
                    settings.put(SupportedSetting.DUAL_TIME_LAPSE_RESOLUTION, getSupportedValues(child));
                    break;

                case "LoopingResolutionValue":
                    settings.put(SupportedSetting.SINGLE_VIDEO_LOOPING_RESOLUTION, getSupportedValues(child));
                    break;

                case "DualLoopingResolutionValue":
                    settings.put(SupportedSetting.DUAL_VIDEO_LOOPING_RESOLUTION, getSupportedValues(child));
                    break;

                case "hdrResolutionValue":
                    // The lower-case hdrResolutionValue element maps to the single landscape
                    // resolution, matching how parseSettingInformation stores it as the landscape
                    // HDR resolution.
                    settings.put(SupportedSetting.SINGLE_LANDSCAPE_RESOLUTION, getSupportedValues(child));
                    break;

                case "DualHDRResolutionValue":
                    settings.put(SupportedSetting.DUAL_LANDSCAPE_RESOLUTION, getSupportedValues(child));
                    break;

                // Ignore unknown nodes
                default:
                    continue;
            }
        }
        return settings;
    }

    /**
     * Returns the text of the first child named Default; later Default children are ignored, and
     * "" is returned when there is none.
     */
    private static String getDefaultValue(Node node) {
        for (int i = 0; i < node.getNNodes(); ++i) {
            Node child = node.getNode(i);
            if (child.getName().equals("Default")) {
                return child.getValue();
            }
        }
        return "";
    }

    /**
     * Shorthand for the common case where the allowed values sit under a container named Supports.
     */
    private static List<String> getSupportedValues(Node node) {
        return getChildValues(node, "Supports");
    }

    /**
     * Finds the first child whose name equals the given name and returns the non-empty texts of
     * its "S" subnodes in order. For example, Supports holding S "a", X "b", an empty S and S "c"
     * yields [a, c]. It returns null when the container is absent, so callers can tell "not
     * reported" from an empty list.
     */
    private static List<String> getChildValues(Node node, String name) {
        if (node == null) {
            return null;
        }
        for (int i = 0; i < node.getNNodes(); ++i) {
            Node child = node.getNode(i);
            if (child.getName().equals(name)) {
                List<String> values = new ArrayList<>();
                for (int j = 0; j < child.getNNodes(); ++j) {
                    Node supportedValue = child.getNode(j);
                    // Entries under any other tag are skipped, so only S elements count as values.
                    if (!supportedValue.getName().equals("S")) {
                        continue;
                    }
                    if (supportedValue.getValue() == null || supportedValue.getValue().isEmpty()) {
                        continue;
                    }
                    values.add(supportedValue.getValue());
                }
                // Returns as soon as the first matching container is processed; any later
                // container with the same name is not read.
                return values;
            }
        }
        return null;
    }
}
