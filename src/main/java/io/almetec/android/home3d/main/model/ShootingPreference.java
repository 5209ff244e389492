/*
 * Maps three shooting modes to fixed integer codes returned by getValue.
 */
package io.almetec.android.home3d.main.model;

public enum ShootingPreference {
    QUICK(1),
    DIRECT(2),
    AUTOMATIC(3);

    int mode;

    ShootingPreference(int value) {
        this.mode = value;
    }

    public int getValue() {
        return mode;
    }
}
