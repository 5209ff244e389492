// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: the settings of a
// hotspot plugin, read by MDWidgetPlugin.
package com.asha.vrlib.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.asha.vrlib.MDVRLibrary;

public class MDHotspotBuilder {
    public final MDVRLibrary.IImageLoadProvider imageLoadProvider;
    /** Texture uri for each status key. */
    public final SparseArray<Uri> textures = new SparseArray<>();
    public float width = 2f;
    public float height = 2f;
    public String title;
    public int status;
    public MDPosition position;
    public MDVRLibrary.ITouchPickListener clickListener;
    public String tag;

    private MDHotspotBuilder(MDVRLibrary.IImageLoadProvider imageLoadProvider) {
        this.imageLoadProvider = imageLoadProvider;
    }

    public static MDHotspotBuilder create(MDVRLibrary.IImageLoadProvider imageLoadProvider) {
        return new MDHotspotBuilder(imageLoadProvider);
    }

    public MDHotspotBuilder provider(Context context, int res) {
        return provider(0, context, res);
    }

    public MDHotspotBuilder provider(int key, Context context, int res) {
        textures.put(key, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + res));
        return this;
    }

    public MDHotspotBuilder size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MDHotspotBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MDHotspotBuilder status(int status) {
        this.status = status;
        return this;
    }

    public MDHotspotBuilder position(MDPosition position) {
        this.position = position;
        return this;
    }

    public MDHotspotBuilder listenClick(MDVRLibrary.ITouchPickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public MDHotspotBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }
}
