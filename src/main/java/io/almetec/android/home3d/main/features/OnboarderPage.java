/*
 * Holds resource ids for one onboarding page. Text and image are required through the constructor,
 * while the three colours are optional setters. Being Serializable lets the page ride in a Bundle
 * to OnboarderFragment.
 */
package io.almetec.android.home3d.main.features;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.io.Serializable;

/**
 * One onboarding page: its title, description and image, and the colour resources to show them
 * in.
 */
public class OnboarderPage implements Serializable {

    @StringRes int titleResourceId;
    @StringRes int descriptionResourceId;
    @DrawableRes int imageResourceId;
    /**
     * The colour fields stay 0 unless their setter is called. OnboarderFragment reads 0 as "keep
     * the layout's colour", so 0 cannot be used as a real colour id here.
     */
    @ColorRes int backgroundColor;
    @ColorRes int titleColor;
    @ColorRes int descriptionColor;

    public OnboarderPage(@StringRes int title, @StringRes int description, @DrawableRes int image) {
        this.titleResourceId = title;
        this.descriptionResourceId = description;
        this.imageResourceId = image;
    }

    public void setBackgroundColor(@ColorRes int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(@ColorRes int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(@ColorRes int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }
}
