/*
 * Enumerates the steps of an in-app guide, each with a fixed int value. The values run from 0 to
 * 15 in declaration order, with END as 0.
 */
package io.almetec.android.home3d.main.model;

public enum GuideStep {
    // Guide steps
    END (0),
    MENU (1),
    UPLOADED (2),
    OFFLINE (3),
    NEW_TOUR (4),
    EMPTY_TOUR_PAGE (5),
    ADD_FLOOR (6),
    TOUR_MENU (7),
    SCENE_CAPTURE (8),
    RENAME_SCENE (9),
    ARRANGE_HOTSPOT (10),
    SET_SHOOTING_LOCATION (11),
    EDITOR_HELP (12),
    BACK_SCENE_LIST (13),
    TAG_CREATOR (14),
    TAG_CREATOR_MENU (15)
    ;

    private int value;

    GuideStep(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
