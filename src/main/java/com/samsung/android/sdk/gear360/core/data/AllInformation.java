/*
 * Holds a SettingInformation together with three independent string values, each behind a plain
 * getter and setter with no checks.
 */
package com.samsung.android.sdk.gear360.core.data;

public class AllInformation {

    /**
     * Null until setSettingInformation is called; the getter returns the stored reference itself.
     */
    private SettingInformation settingInformation;

    /**
     * The three values default to null and setting one never affects another.
     */
    private String firstValue;
    private String secondValue;
    private String thirdValue;

    public final SettingInformation getSettingInformation() {
        return this.settingInformation;
    }

    public final void setSettingInformation(SettingInformation settingInformation) {
        this.settingInformation = settingInformation;
    }

    public final String getFirstValue() {
        return this.firstValue;
    }

    public final void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public final String getSecondValue() {
        return this.secondValue;
    }

    public final void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public final String getThirdValue() {
        return this.thirdValue;
    }

    public final void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }
}
