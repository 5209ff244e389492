/*
 * Holds a pair of angles in degrees, ath horizontal and atv vertical, built from raw values, a ray
 * direction or a director's yaw and pitch. toPosition3d turns the pair into a point on a sphere,
 * and getReflectionCorner derives a mirrored vertical angle. The Parcelable form carries the two
 * angles alone, so byUser and isTop read back as false.
 */
package io.almetec.android.sdk.main.ugl.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.asha.vrlib.model.MDDirectorBrief;
import com.asha.vrlib.model.MDRay;

import java.io.Serializable;

public class CornerF implements Parcelable, Serializable {
    private float ath;
    private float atv;
    private boolean byUser;
    /**
     * Derived from atv's sign in the numeric and ray constructors, where a negative atv counts as
     * top; the setters, set and offset leave it unchanged.
     */
    private boolean isTop;

    public CornerF() {
    }

    public CornerF(float ath, float atv) {
        this.ath = ath;
        this.atv = atv;
        this.byUser = false;
        this.isTop = atv < 0;
    }

    public CornerF(float ath, float atv, boolean byUser) {
        this.ath = ath;
        this.atv = atv;
        this.byUser = byUser;
        this.isTop = atv < 0;
    }

    public CornerF(double ath, double atv) {
        this.ath = (float)ath;
        this.atv = (float)atv;
        this.byUser = false;
        this.isTop = atv < 0;
    }

    public CornerF(double ath, double atv, boolean byUser) {
        this.ath = (float)ath;
        this.atv = (float)atv;
        this.byUser = byUser;
        this.isTop = atv < 0;
    }

    public CornerF(MDRay ray) {
        float x = ray.getDir().getX();
        float y = ray.getDir().getY();
        float z = ray.getDir().getZ();

        // atv is the elevation of the direction above the x-z plane, and ath is 90 minus the
        // azimuth atan2(x, z). So direction (0,0,1) gives ath 90, atv 0, and (1,0,0) gives ath 0.
        this.atv = (float) Math.toDegrees(Math.atan2(y, Math.sqrt(x*x + z*z)));
        this.ath = 90 - (float) Math.toDegrees(Math.atan2(x, z));
        this.byUser = false;
        this.isTop = atv < 0;
    }

    public CornerF(MDDirectorBrief dir) {
        // Uses the same 90-minus form as the ray constructor for yaw; pitch is negated.
        this.ath = 90 - dir.getYaw();
        this.atv = -dir.getPitch();
    }

    public float getAth() {
        return this.ath;
    }

    public float getAtv() {
        return this.atv;
    }

    public void setAth(float ath) {
        this.ath = ath;
    }

    public void setAtv(float atv) {
        this.atv = atv;
    }

    public final void set(float x, float y) {
        this.ath = x;
        this.atv = y;
    }

    public final void set(CornerF v) {
        this.ath = v.ath;
        this.atv = v.atv;
    }

    public final void negate() {
        this.ath = -this.ath;
        this.atv = -this.atv;
    }

    public final void offset(float x, float y) {
        this.ath += x;
        this.atv += y;
    }

    public PointF toPointF() {
        return new PointF(ath, atv);
    }

    // Converts the spherical angles into a point on a sphere of the given radius.
    public Position3d toPosition3d(float radius) {
        // A negative radius falls back to the default 18.
        if (radius < 0) radius = 18f;

        float phi = -90 + this.ath;
        float theta = this.atv;

        Position3d position = Position3d.newInstance();

        // theta sets the height and the ring radius r, and phi (90 minus ath) places the point
        // around that ring. For ath 90, atv 0, radius 18: phi is 0 and r is -18, giving (0, 0,
        // -18).
        float py = (float)(-radius * Math.sin(Math.toRadians(theta)));
        float r = (float)(-radius * Math.cos(Math.toRadians(theta)));
        phi = -phi;
        float px = (float)(r * Math.sin(Math.toRadians(phi)));
        float pz = (float)(r * Math.cos(Math.toRadians(phi)));

        // The stored pitch is the horizontal phi, and the yaw is the negated vertical theta.
        position.setX(px).setY(py).setZ(pz).setPitch(phi).setYaw(-theta);

        return position;
    }

    public Position3d toPosition3d() {
        return toPosition3d(18f);
    }

    public final boolean equals(float x, float y) {
        return this.ath == x && this.atv == y;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            CornerF pointF = (CornerF)other;
            if (Float.compare(pointF.ath, this.ath) != 0) {
                return false;
            } else {
                return Float.compare(pointF.atv, this.atv) == 0;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Both signed zeros hash to 0; other values use their raw float bits, combined with the
        // usual 31 multiplier.
        int result = this.ath != 0.0F?Float.floatToIntBits(this.ath):0;
        result = 31 * result + (this.atv != 0.0F?Float.floatToIntBits(this.atv):0);
        return result;
    }

    public String toString() {
        return "CornerF("+this.ath + ", " + this.atv + "," + this.byUser + ")";
    }

    public final float length() {
        return length(this.ath, this.atv);
    }

    /**
     * Treats the two angles as a plane vector and returns its Euclidean length via hypot.
     */
    public static float length(float x, float y) {
        return (float)Math.hypot((double)x, (double)y);
    }

    public static final Creator<CornerF> CREATOR = new Creator<CornerF>() {
        public CornerF createFromParcel(Parcel in) {
            CornerF c = new CornerF();
            c.readFromParcel(in);
            return c;
        }

        public CornerF[] newArray(int size) {
            return new CornerF[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.ath);
        dest.writeFloat(this.atv);
    }

    public void readFromParcel(Parcel src) {
        this.ath = src.readFloat();
        this.atv = src.readFloat();
    }

    public CornerF getReflectionCorner (float fHeight, float fWidth) {
        // atan2 of fHeight times tan|atv| over fWidth minus fHeight, in degrees. For atv 45,
        // fHeight 1, fWidth 2 this is 45, and a positive atv flips it to -45.
        float dev = (float) Math.toDegrees(Math.atan2(fHeight * Math.tan(Math.abs(Math.toRadians(atv))), fWidth - fHeight));
        if (atv > 0) dev = -dev;

        return new CornerF(ath, dev, false);
    }
}
