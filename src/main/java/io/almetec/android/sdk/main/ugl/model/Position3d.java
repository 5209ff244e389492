/*
 * Adds vector math over the x, y and z of MDMutablePosition; instances come only from newInstance,
 * since the constructor is private.
 */
package io.almetec.android.sdk.main.ugl.model;

import com.asha.vrlib.model.position.MDMutablePosition;

public class Position3d extends MDMutablePosition {
	public static Position3d newInstance() {
		return new Position3d();
	}

    private Position3d() {
    }

    public float   angleTo(Position3d v) {
        // Cosine of the angle, clamped to [-1, 1] because rounding can push it slightly outside
        // the domain of acos. The result is in radians, and a zero-length vector yields NaN.
        float theta = (float) (this.dot(v) / Math.sqrt( this.lengthSq() * v.lengthSq() ));
        return (float) (Math.acos(this.clamp( theta, -1, 1 )));
   }

   public float   distanceTo(Position3d v) {
        return (float)Math.sqrt( distanceToSquared( v ) );
   }

   public float	distanceToSquared(Position3d v) {
        float dx = this.getX() - v.getX(), dy = this.getY() - v.getY(), dz = this.getZ() - v.getZ();
        return dx * dx + dy * dy + dz * dz;
   }

   public float   dot(Position3d v) {
        return this.getX() * v.getX() + this.getY() * v.getY() + this.getZ() * v.getZ();
   }

    public float   lengthSq() {
        return this.getX() * this.getX() + this.getY() * this.getY() + this.getZ() * this.getZ();
    }

    public float  length() {
        return (float)Math.sqrt(this.lengthSq());
    }

    public float clamp(float value, float min, float max){
        return Math.max(min, Math.min(max, value));
    }

}
