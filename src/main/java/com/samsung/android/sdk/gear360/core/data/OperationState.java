/*
 * Pairs each mode-change state with a fixed text value; CHANGE_TO_LBC carries changeToLiveBC, not
 * a name built from LBC.
 */
package com.samsung.android.sdk.gear360.core.data;

public enum OperationState {
    CHANGE_TO_HOME("changeToHome"),
    CHANGE_TO_ML("changeToML"),
    CHANGE_TO_RVF("changeToRVF"),
    CHANGE_TO_LBC("changeToLiveBC"),
    CHANGE_TO_SETTINGS("changeToSettings"),
    CHANGE_TO_SVR("changeToSVR");

    private String mValue;


    private OperationState(String value) {
        this.mValue = value;
    }

    public final String getValue() {
        return this.mValue;
    }

}
