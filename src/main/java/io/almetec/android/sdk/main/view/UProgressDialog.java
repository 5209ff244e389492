/*
 * A ProgressBar subclass with the two common constructors; its onDraw only calls the parent, so it
 * draws just as ProgressBar does.
 */
package io.almetec.android.sdk.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class UProgressDialog extends ProgressBar {

    public UProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UProgressDialog(Context context) {
        super(context);
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
