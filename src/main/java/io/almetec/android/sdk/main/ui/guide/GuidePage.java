/*
 * Holds the content of one guide page: a title, a description and an image given either as a
 * Drawable or as a drawable resource id. It is Serializable so GuideFragment can store it in its
 * saved state.
 */
package io.almetec.android.sdk.main.ui.guide;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class GuidePage implements Serializable {

    public @DrawableRes int imageResourceId;
    public String title;
    public String description;
    public String subDescription;
    public Drawable imageResource;

    public GuidePage(String title, String description, Drawable imageResource) {
        this.title = title;
        this.description = description;
        this.imageResource = imageResource;
    }

    public GuidePage(@NonNull CharSequence title,
                     @NonNull CharSequence description,
                     @DrawableRes int imageResourceId) {
        // toString keeps only the plain characters, so any styling in resource text is dropped.
        this.title = title.toString();
        this.description = description.toString();
        this.imageResourceId = imageResourceId;
    }
}
