package com.samsung.android.sdk.gear360.core.command;

/**
 * Command identification information.
 */
public enum CommandId {
    /**
     * The RESE t_ devic e_ setting s_ reques t_ phon e_ camera.
     */
    RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA(0),
    /**
     * The RESE t_ connectio n_ reques t_ phon e_ camera.
     */
    RESET_CONNECTION_REQUEST_PHONE_CAMERA(1),
    /**
     * The RESE t_ al l_ reques t_ phon e_ camera.
     */
    RESET_ALL_REQUEST_PHONE_CAMERA(2),
    /**
     * The BEE p_ statu s_ change _ reques t_ phon e_ camera.
     */
    BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA(3),
    /**
     * The LE d_ statu s_ change _ reques t_ phon e_ camera.
     */
    LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA(4),
    /**
     * The AUT o_ powe r_ of f_ chang e_ reques t_ phon e_ camera.
     */
    AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA(5),
    /**
     * The STORAG e_ in f_ reques t_ phon e_ camera.
     */
    STORAGE_INFO_REQUEST_PHONE_CAMERA(6),
    /**
     * The FORMA t_ devic e_ reques t_ phon e_ camera.
     */
    FORMAT_DEVICE_REQUEST_PHONE_CAMERA(7),

    // ////////////////////////////////////////////////////////////////// //
    // ////////////////////////////UPDATE/////////////////////////////// //
    // /////////////////////DEVICE SETTINGS////////////////////////////// //
    /**
     * The BEE p_ statu s_ chang e_ updat e_ camer a_ phone.
     */
    BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE(500),
    /**
     * The AUT o_ powe r_ of f_ updat e_ camer a_ phone.
     */
    AUTO_POWER_OFF_UPDATE_CAMERA_PHONE(501),
    /**
     * The BATTERY_ leve l_ updat e_ camer a_ phone.
     */
    BATTERY_LEVEL_UPDATE_CAMERA_PHONE(502),
    /**
     * The CHARGIN g_ statu s_ updat e_ camer a_ phone.
     */
    CHARGING_STATUS_UPDATE_CAMERA_PHONE(503),

    // ////////////////////////////////////////////////////////////////// //
    // ///////////////////////////////EVF/////////////////////////////// //
    // /////////////////////CAMERA SETTINGS////////////////////////////// //
    /**
     * The EXPOSURE v a_ reques t_ phon e_ camera.
     */
    EXPOSURE_VALUE_REQUEST_PHONE_CAMERA(1000),
    /**
     * The WHIT e_ bala nc e_ reques t_ phon e_ camera.
     */
    WHITE_BALANCE_REQUEST_PHONE_CAMERA(1001),
    /**
     * The IS o_ sensitivit y_ reques t_ phon e_ camera.
     */
    ISO_SENSITIVITY_REQUEST_PHONE_CAMERA(1002),
    /**
     * The PHOT o_ hd r_ reques t_ phon e_ camera.
     */
    PHOTO_HDR_REQUEST_PHONE_CAMERA(1003),
    /**
     * The RECORDIN g_ hd r_ reques t_ phon e_ camera.
     */
    RECORDING_HDR_REQUEST_PHONE_CAMERA(1004),
    /**
     * The TIME r_ reques t_ phon e_ camera.
     */
    TIMER_REQUEST_PHONE_CAMERA(1005),
    /**
     * The INTERVA l_ tim e_ reques t_ phon e_ camera.
     */
    INTERVAL_TIME_REQUEST_PHONE_CAMERA(1006),
    /**
     * The RECORDIN g_ tim e_ reques t_ phon e_ camera.
     */
    RECORDING_TIME_REQUEST_PHONE_CAMERA(1007),
    /**
     * The SHARPNES s_ reques t_ phon e_ camera.
     */
    SHARPNESS_REQUEST_PHONE_CAMERA(1008),
    /**
     * The WIN d_ cu t_ reques t_ phon e_ camera.
     */
    WIND_CUT_REQUEST_PHONE_CAMERA(1009),
    /**
     * The MAI n_ len s_ reques t_ phon e_ camera.
     */
    MAIN_LENS_REQUEST_PHONE_CAMERA(1010),
    /**
     * The LEN s_ mode _ reques t_ phon e_ camera.
     */
    LENS_MODE_REQUEST_PHONE_CAMERA(1011),
    /**
     * The PHOT o_ resolutio n_ reques t_ phon e_ camera.
     */
    PHOTO_RESOLUTION_REQUEST_PHONE_CAMERA(1012),
    /**
     * The PHOT o_ dua l_ resolutio n_ reques t_ phon e_ camera.
     */
    PHOTO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA(1013),
    /**
     * The VIDE o_ resolutio n_ reques t_ phon e_ camera.
     */
    VIDEO_RESOLUTION_REQUEST_PHONE_CAMERA(1014),
    /**
     * The VIDE o_ duat l_ resolutio n_ reques t_ phon e_ camera.
     */
    VIDEO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA(1015),
    /**
     * The TIM e_ lapse _ resolutio n_ reques t_ phon e_ camera.
     */
    TIME_LAPSE_RESOLUTION_REQUEST_PHONE_CAMERA(1016),
    /**
     * The TIM e_ lapse _ dua l_ resolutio n_ reques t_ phon e_ camera.
     */
    TIME_LAPSE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA(1017),

    /**
     * The VIDE o_ LOOPIN g_ resolutio n_ reques t_ phon e_ camera.
     */
    VIDEO_LOOPING_RESOLUTION_REQUEST_PHONE_CAMERA(1018),
    /**
     * The VIDE o_ LOOPIN g_ dua l_ resolutio n_ reques t_ phon e_ camera.
     */
    VIDEO_LOOPING_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA(1019),
    /**
     * The LANDSCAP e_ resolutio n_ reques t_ phon e_ came ra.
     */
    LANDSCAPE_RESOLUTION_REQUEST_PHONE_CAMERA(1020),
    /**
     * The LANDSCAP e_ duat l_ resolutio n_ reques t_ phon e_ came ra.
     */
    LANDSCAPE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA(1021),
    // ////////////////////////////////////////////////////////////////// //
    // ////////////////////////////UPDATE/////////////////////////////// //
    // ////////////////////SETTING CHANGED////////////////////////////// //
    /**
     * The LEN s_ mod e_ updat e_ camer a_ phone.
     */
    LENS_MODE_UPDATE_CAMERA_PHONE(1500),
    /**
     * The TIME r_ updat e_ camer a_ phone.
     */
    TIMER_UPDATE_CAMERA_PHONE(1501),
    /**
     * The TIM e_ lapse _ INTERVA l_ tim e_ updat e_ camer a_ phone.
     */
    TIME_LAPSE_INTERVAL_TIME_UPDATE_CAMERA_PHONE(1502),

    /**
     * The VIDE o_ LOOPIN g_ recor d_ tim e_ updat e_ camer a_ phone.
     */
    VIDEO_LOOPING_RECORD_TIME_UPDATE_CAMERA_PHONE(1503),

    /**
     * The PHOT o_ resolutio n_ updat e_ camer a_ phone.
     */
    PHOTO_RESOLUTION_UPDATE_CAMERA_PHONE(1504),
    /**
     * The DUA l_ PHOT o_ resolutio n_ updat e_ camer a_ phone.
     */
    DUAL_PHOTO_RESOLUTION_UPDATE_CAMERA_PHONE(1505),
    /**
     * The VIDE o_ resolutio n_ updat e_ camer a_ phone.
     */
    VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE(1506),
    /**
     * The DUA l_ VIDE o_ resolutio n_ updat e_ camer a_ phone.
     */
    DUAL_VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE(1507),
    /**
     * The TIME_LAPS e_ resolutio n_ updat e_ camer a_ phone.
     */
    TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE(1508),
    /**
     * The DUAL_TIME_LAPS e_ resolutio n_ updat e_ camer a_ phone.
     */
    DUAL_TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE(1509),
    /**
     * The VIDE O_ LOOPING _ resolutio n_ updat e_ camer a_ phone.
     */
    VIDEO_LOOPING_RESOLUTION_UPDATE_CAMERA_PHONE(1510),
    /**
     * The DUA l_ VIDE O_ LOOPING _ resolutio n_ updat e_ camer a_ phone.
     */
    DUAL_VIDEO_LOOPING_RESOLUTION_UPDATE_CAMERA_PHONE(1511),
    /**
     * The LANDSCAP e_ HDR _ resolutio n_ updat e_ camer a_ phone.
     */
    LANDSCAPE_HDR_RESOLUTION_UPDATE_CAMERA_PHONE(1512),
    /**
     * The DUA l_ LANDSCAP e_ HDR _ resolutio n_ updat e_ camer a_ phone.
     */
    DUAL_LANDSCAPE_HDR_RESOLUTION_UPDATE_CAMERA_PHONE(1513),

    // ////////////////////////////////////////////////////////////////// //
    // ////////////////////////////FILE//////////////////////////////// //
    // /////////////////////////////FILE/////////////////////////////// //
    /**
     * The FIL e_ folde r_ brows e_ reques t_ phon e_ camera.
     */
    FILE_FOLDER_BROWSE_REQUEST_PHONE_CAMERA(2000),
    /**
     * The FIL e_ lis t_ brows e_ reques t_ phon e_ camera.
     */
    FILE_LIST_BROWSE_REQUEST_PHONE_CAMERA(2001),
    /**
     * The FIL e_ delet e_ reques t_ phon e_ camera.
     */
    FILE_DELETE_REQUEST_PHONE_CAMERA(2002),
    /**
     * The FIL e_ delet e_ al l_ reques t_ phon e_ camera.
     */
    FILE_DELETE_ALL_REQUEST_PHONE_CAMERA(2003),
    /**
     * The FIL e_ detai l_ informatio n_ phon e_ camera.
     */
    FILE_DETAIL_INFORMATION_PHONE_CAMERA(2004),
    /**
     * The FIL e_ delet e_ b y_ id _ reques t_ phon e_ camera.
     */
    FILE_DELETE_BY_ID_REQUEST_PHONE_CAMERA(2005),
    /**
     * The DATABAS e_ SYNC _ reques t_ phon e_ camera.
     */
    DATABASE_SYNC_REQUEST_PHONE_CAMERA(2006),

    // ////////////////////////////////////////////////////////////////// //
    // //////////////////////////////CAMERA//////////////////////////// //
    // ///////////////////////////STATUS UPDATE//////////////////////// //
    /**
     * The VIDE o_ recordin g_ statu s_ updat e_ camer a_ phone.
     */
    VIDEO_RECORDING_STATUS_UPDATE_CAMERA_PHONE(3000),
    /**
     * The TIM e_ lapse _ recordin g_ statu s_ updat e_ camer a_ phone.
     */
    TIME_LAPSE_RECORDING_STATUS_UPDATE_CAMERA_PHONE(3001),
    /**
     * The BUTTO n_ pres s_ camer a_ phone.
     */
    BUTTON_PRESS_CAMERA_PHONE(3002),
    /**
     * The VIDE o_ recor d_ tim e_ updat e_ camer a_ phone.
     */
    VIDEO_RECORD_TIME_UPDATE_CAMERA_PHONE(3003),
    /**
     * The VIDE O_ TOTAL _ recor d_ tim e_ updat e_ camer a_ phone.
     */
    VIDEO_TOTAL_RECORD_TIME_UPDATE_CAMERA_PHONE(3004),

    // ////////////////////////////////////////////////////////////////// //
    // ////////////////////////////EVF/////////////////////////////// //
    // /////////////////////TIMER AND RECORDING////////////////////////////// //
    /**
     * The TAK e_ photo _ reques t_ phon e_ camera.
     */
    TAKE_PHOTO_REQUEST_PHONE_CAMERA(3005),
    /**
     * The TAK e_ photo _ only _ reques t_ phon e_ camera.
     */
    TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA(3010),
    /**
     * The STAR t_ recordin g_ vide o_ reques t_ phon e_ camera.
     */
    START_RECORDING_VIDEO_REQUEST_PHONE_CAMERA(3006),
    /**
     * The PAUS e_ recordin g_ vide o_ reques t_ phon e_ camera.
     */
    PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA(3007),
    /**
     * The RESUM e_ recordin g_ vide o_ reques t_ pone_camera.
     */
    RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA(3008),
    /**
     * The STO p_ recordin g_ vide o_ reques t_ phon e_ camera.
     */
    STOP_RECORDING_VIDEO_REQUEST_PHONE_CAMERA(3009),

    /**
     * The STAR t_ time r_ reques t_ phon e_ camera.
     */
    START_TIMER_REQUEST_PHONE_CAMERA(3011),
    /**
     * The STO p_ time r_ reques t_ phon e_ camera.
     */
    STOP_TIMER_REQUEST_PHONE_CAMERA(3012),

    /**
     * The STO p_ streamin g_ camer a_ phone.
     */
    STOP_STREAMING_CAMERA_PHONE(3013),

    /**
     * The STAR t_ tim e_ lapse _ reques t_ phon e_ camera.
     */
    START_TIME_LAPSE_REQUEST_PHONE_CAMERA(3014),
    /**
     * The PAUS e_ tim e_ lapse _ reques t_ phon e_ camera.
     */
    PAUSE_TIME_LAPSE_REQUEST_PHONE_CAMERA(3015),
    /**
     * The RESUM e_ tim e_ lapse _ reques t_ phon e_ camera.
     */
    RESUME_TIME_LAPSE_REQUEST_PHONE_CAMERA(3016),
    /**
     * The STO p_ tim e_ lapse _ reques t_ phon e_ camera.
     */
    STOP_TIME_LAPSE_REQUEST_PHONE_CAMERA(3017),

    /**
     * The DESCRIPTIO n_ UR l_ updat e_ camer a_ phone.
     */
    DESCRIPTION_URL_UPDATE_CAMERA_PHONE(4000),

    /**
     * The AL l_ in f_ reques t_ phon e_ camera.
     */
    ALL_INFO_REQUEST_PHONE_CAMERA(4001),

    /**
     * The OVERHEA t_ warning _ updat e_ camer a_ phone.
     */
    OVERHEAT_WARNING_UPDATE_CAMERA_PHONE(4002),
    /**
     * The OVERHEA t_ powe r_ of f_ updat e_ camer a_ phone.
     */
    OVERHEAT_POWER_OFF_UPDATE_CAMERA_PHONE(4003),
    /**
     * The SHOOTIN g_ mod e_ updat e_ camer a_ phone.
     */
    SHOOTING_MODE_UPDATE_CAMERA_PHONE(4004),

    /**
     * The DEVIC e_ erro r_ updat e_ camer a_ phone.
     */
    DEVICE_ERROR_UPDATE_CAMERA_PHONE(4005),
    /**
     * The OPERATION _ STAT e_ updat e_ camer a_ phone.
     */
    OPERATION_STATE_UPDATE_CAMERA_PHONE(4006),
    /**
     * The OPERATION _ STAT e_ reques t_ phon e_ camera.
     */
    OPERATION_STATE_REQUEST_PHONE_CAMERA(4007),

    /**
     * The GE t_ chaneg e_ statu s_ phon e_ camera.
     */
    GET_CHANGEABLE_STATUS_PHONE_CAMERA(4008),
    /**
     * The GE t_ settin g_ informatio n_ phon e_ camera.
     */
    GET_SETTING_INFORMATION_PHONE_CAMERA(4009),
    /**
     * The SE t_ shootin g_ mod e_ reques t_ phon e_ camera.
     */
    SET_SHOOTING_MODE_REQUEST_PHONE_CAMERA(4010),
    /**
     * The SE t_ strea m_ qualit y_ reques t_ phon e_ camera.
     */
    SET_STREAM_QUALITY_REQUEST_PHONE_CAMERA(4011),
    /**
     * The GE t_ suppor t_ list _ phon e_ camera.
     */
    GET_SUPPORTED_LIST_PHONE_CAMERA(4013),
    /**
     * The SE t_ dat e_ informatio n_ phon e_ camera.
     */
    SET_DATE_INFORMATION_PHONE_CAMERA(4014),
    /**
     * The SE t_ touc h_ tim e_ informatio n_ phon e_ camera.
     */
    SET_TOUCH_TIME_INFORMATION_PHONE_CAMERA(4015),

    /**
     * The POWE r_ of f_ tim e_ chec k_ updat e_ camer a_ phone.
     */
    POWER_OFF_TIME_CHECK_UPDATE_CAMERA_PHONE(4016),

    /**
     * The GE t_ remai n_ storag e_ informatio n_ phon e_ camera.
     */
    GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA(4017);

    /**
     * Attached value.
     */
    private int mValue;

    /**
     * Instantiates a new command id.
     *
     * @param i integer to obtain
     */
    CommandId(final int i) {
        // The number is fixed here and kept apart from ordinal(). For example,
        // TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA is declared right after 3005 yet carries 3010, and
        // 4012 is never used. The compiler does not check these numbers for uniqueness, so a
        // duplicate would make two constants indistinguishable by getValue().
        this.mValue = i;
    }

    /**
     * Get value attached.
     * @return value
     */
    public final int getValue() {
        // Use this rather than ordinal() wherever a number is needed. Inserting a constant shifts
        // every later ordinal but leaves these values unchanged. Values fall into blocks: 0–7,
        // 500–503, 1000–1021, 1500–1513, 2000–2006, 3000–3017 and 4000–4017.
        return this.mValue;
    }
}
