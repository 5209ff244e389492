/*
 * Mutable boxed ath and atv pair that converts to and from CornerF. getPosition returns a fresh
 * CornerF whose isTop follows atv's sign and whose byUser is false.
 */
package io.almetec.android.sdk.main.ugl.model;

public class Hotspot {
    Float ath, atv;

    public void setAth(Float v) {
        this.ath = v;
    }

    public void addAth(Float v) {
        // Unboxes ath, so a null set through setAth throws NullPointerException here.
        this.ath += v;
    }

    public void setAtv(Float v) {
        this.atv = v;
    }

    public Float getAth() {
        return ath;
    }

    public Float getAtv() {
        return atv;
    }

    public Hotspot(float x) {
        this.ath = x;
        this.atv = 0f;
    }

    public Hotspot(float x, float y) {
        this.ath = x;
        this.atv = y;
    }

    public Hotspot(CornerF corner) {
        setPosition(corner);
    }

    public void setPosition(CornerF c) {
        ath = c.getAth();
        atv = c.getAtv();
    }

    public CornerF getPosition() {
        return new CornerF(ath, atv);
    }
}
