/*
 * Holds one guide screen's title, description, image and index. It is Serializable so
 * GuideFragment can put it in its saved-state bundle.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class GuidePage implements Serializable {

    public String title;
    public String description;
    @DrawableRes
    public int imageResourceId;
    public Drawable imageResource;
    public int guideIndex;

    /**
     * imageResourceId stays 0 here; GuideFragment uses the drawable whenever it is non-null.
     */
    public GuidePage(String title, String description, Drawable imageResource, int guideIndex) {
        this.title = title;
        this.description = description;

        this.imageResource = imageResource;
        this.guideIndex = guideIndex;
    }

    /**
     * Basic constructor, using required resource to display objects
     *
     * @param title
     * @param description
     */
    public GuidePage(@NonNull CharSequence title,
                     @NonNull CharSequence description,
                     int imageResourceId,
                     int guideIndex) {
        // toString drops any styling from resource text, and null arguments would throw here.
        // imageResource stays null, so GuideFragment shows imageResourceId.
        this.title = title.toString();
        this.description = description.toString();

        this.imageResourceId = imageResourceId;
        this.guideIndex = guideIndex;
    }
}
