package io.almetec.android.sdk.camera.ucamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that keeps the camera preview's aspect ratio: it takes the full width (or height)
 * it is given and the matching other side. The space left over along the other side is reported by
 * getPadding(), so the screen can give it to its controls.
 */
public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private int padding = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the ratio of width to height counts; 4 x 3 and 4000 x 3000 give the same result.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    /**
     * Pixels left unused by the preview along the side it does not fill; 0 before a ratio is
     * set.
     */
    public int getPadding() {
        return padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            padding = 0;
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            int fitted = width * ratioHeight / ratioWidth;
            padding = Math.max(0, height - fitted);
            setMeasuredDimension(width, fitted);
        } else {
            int fitted = height * ratioWidth / ratioHeight;
            padding = Math.max(0, width - fitted);
            setMeasuredDimension(fitted, height);
        }
    }
}
