/*
 * Covers a container view with a full-size translucent layer that holds a centred, large,
 * indeterminate spinner tinted with the primary colour, and removes that layer again on stop.
 * progressBarView is the only state the two methods share. showWaitingIndicator replaces it on
 * every call, so stop removes only the layer from the latest call, and stop needs
 * showWaitingIndicator to have run first.
 */
package io.almetec.android.sdk.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.almetec.android.sdk.R;

public class CircularWaitingIndicator {

    private RelativeLayout progressBarView = null;

    public void showWaitingIndicator(Context context, ViewGroup containerView,
                                     int indicatorMargin, int indicatorSize) {
        progressBarView = new RelativeLayout(context);
        progressBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.BlackBackground25));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        // MULTIPLY multiplies each pixel of the spinner drawable by the primary colour, which
        // tints the spinner in that colour.
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), mode);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indicatorSize, indicatorSize);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarView.addView(progressBar, lp);
        // MATCH_PARENT in both directions makes the translucent backdrop as large as the
        // container.
        containerView.addView(
                progressBarView,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                )
        );
    }

    public void stop(){
        ViewGroup parent = ( (ViewGroup) progressBarView.getParent());
        // The null check lets stop be called again after the layer has already been removed.
        if(parent != null) parent.removeView(progressBarView);
    }

}
