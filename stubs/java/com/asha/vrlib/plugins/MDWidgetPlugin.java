// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: a flat hotspot of
// the given size at a position in the sphere, facing the eye. It keeps its textures as the app's
// image provider delivers them (nothing is drawn), answers ray hits and passes taps to its click
// listener.
package com.asha.vrlib.plugins;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.asha.vrlib.model.MDHitPoint;
import com.asha.vrlib.model.MDHotspotBuilder;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.model.MDVector3D;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;

public class MDWidgetPlugin extends MDAbsPlugin implements IMDHotspot {
    private final MDHotspotBuilder builder;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private MDPosition position;
    private int status;

    public MDWidgetPlugin(MDHotspotBuilder builder) {
        this.builder = builder;
        this.position = builder.position;
        this.status = builder.status;
    }

    public void setModelPosition(MDPosition position) {
        this.position = position;
    }

    /** Shows the texture of the given status key, asking the provider for it the first time. */
    public void useTexture(int key) {
        status = key;
        loadTexture();
    }

    @Override
    public void onAdded() {
        loadTexture();
    }

    private void loadTexture() {
        final int key = status;
        Uri uri = builder.textures.get(key);
        if (uri == null || builder.imageLoadProvider == null || bitmaps.get(key) != null) return;
        builder.imageLoadProvider.onProvideBitmap(uri, new MD360BitmapTexture.Callback() {
            @Override
            public void texture(Bitmap bitmap) {
                bitmaps.put(key, bitmap);
            }

            @Override
            public int getMaxTextureSize() {
                return MD360BitmapTexture.MAX_TEXTURE_SIZE;
            }
        });
    }

    @Override
    public String getTag() {
        return builder.tag;
    }

    /**
     * The ray's look direction (the reverse of its dir) meets the plane through the hotspot's
     * centre that faces the eye; it hits when the meeting point lies within the hotspot's width
     * (horizontally) and height.
     */
    @Override
    public MDHitPoint hit(MDRay ray) {
        if (position == null) return MDHitPoint.notHit();
        double cx = position.getX(), cy = position.getY(), cz = position.getZ();
        double d = Math.sqrt(cx * cx + cy * cy + cz * cz);
        MDVector3D dir = ray.getDir();
        double lx = -dir.getX(), ly = -dir.getY(), lz = -dir.getZ();
        double cos = d == 0 ? 0 : (lx * cx + ly * cy + lz * cz) / d;
        if (cos <= 0) return MDHitPoint.notHit();
        double t = d / cos;
        double ox = lx * t - cx, oy = ly * t - cy, oz = lz * t - cz;
        // horizontal axis of the plane: normal x up, or x when the hotspot is straight up or down
        double rx = -cz, rz = cx, rl = Math.sqrt(rx * rx + rz * rz);
        if (rl < 1e-6) {
            rx = 1;
            rz = 0;
            rl = 1;
        }
        rx /= rl;
        rz /= rl;
        double u = ox * rx + oz * rz;
        double vx = ox - u * rx, vz = oz - u * rz;
        double v = Math.sqrt(vx * vx + oy * oy + vz * vz);
        if (Math.abs(u) > builder.width / 2 || v > builder.height / 2) return MDHitPoint.notHit();
        return new MDHitPoint((float) t);
    }

    @Override
    public void onTouchHit(MDRay ray) {
        if (builder.clickListener != null) builder.clickListener.onHotspotHit(this, ray);
    }
}
