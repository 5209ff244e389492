/*
 * Draws a panorama bitmap as a horizontal strip, shifted so the horizontal angle given to
 * setBitmap sits at the view's centre, with a filled circle marking the current offset. setBitmap
 * stores the bitmap, the angles and a height, requests layout and calls start. onMeasure takes the
 * view's height from that stored value. onDraw then tiles bitmaps from the scene array across the
 * clip width, starting at offset. start and stop toggle a flag that onDraw reads to recompute the
 * offset once and schedule one more frame.
 */
package io.almetec.android.home3d.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class PanoImageView extends View {
    private String TAG = getClass().getSimpleName();
    /**
     * Only its sign is read: a negative value makes getBitmapLeft mirror each bitmap's left edge
     * from the right side of the clip bounds.
     */
    int speed = 10;
    private List<Bitmap> bitmaps;
    private boolean isStarted;
    /**
     * Order in which bitmaps are tiled; each entry indexes into bitmaps, and setBitmap sets it to
     * a single entry pointing at the only bitmap.
     */
    private int[] scene;
    /**
     * Position in scene of the leftmost tile drawn; onDraw advances it whenever offset passes a
     * full bitmap width.
     */
    private int arrayIndex = 0;
    /**
     * Left edge, in pixels, of the tile at arrayIndex, relative to the clip bounds.
     */
    private float offset = 0f;
    private float ath;
    private float atv;
    /**
     * Height reported by onMeasure and used to centre each bitmap vertically; it is zero until
     * setBitmap runs.
     */
    private int maxBitmapHeight = 0;
    /**
     * Reused on each draw to hold the canvas clip rectangle, whose width also bounds the tiling
     * loop and the mirroring in getBitmapLeft.
     */
    private Rect clipBounds = new Rect();

    public PanoImageView(Context context) {
        super(context);
    }

    public PanoImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PanoImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Negative horizontal angles are normalized into [0, 360).
    public void setBitmap(Bitmap bitmap, float ath, float atv, int measuredHeight) {
        this.ath = ath < 0 ? ath + 360 : ath;
        this.atv = atv;
        this.bitmaps = Collections.singletonList(bitmap);
        this.scene = new int[]{0};
        maxBitmapHeight = measuredHeight;
        // The measured height comes from here, so a view already laid out measures again.
        requestLayout();
        Timber.e("bitmapHeight = " + bitmap.getHeight());
        Timber.e("measuredHeight = " + measuredHeight);

        // Shifts the strip so the pixel column for ath lands at the view centre, with angle zero
        // at the bitmap's middle: width 3600, ath 90 and view width 1080 give -(10*90 + 1800) +
        // 540 = -2160.
        offset = -((getBitmap(0).getWidth()/360f) * ath + getBitmap(0).getWidth()/2f)
                +(getWidth() / 2f);
        start();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Timber.e("onMeasure: " + widthMeasureSpec + ", " + heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        // Width follows the parent's spec size whatever its mode, while height is forced to the
        // value set by setBitmap.
        setMeasuredDimension(w, maxBitmapHeight );
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Timber.e("canvas " + canvas);
        if (canvas == null) {
            return;
        }

        canvas.getClipBounds(clipBounds);

        // Skips whole bitmaps that have scrolled fully off the left edge and moves to the next
        // scene entry each time; offset -4000 with width 3600 leaves offset -400 and arrayIndex
        // advanced by one, which wraps to 0 for a one-entry scene.
        while (offset <= -getBitmap(arrayIndex).getWidth()) {
            offset += getBitmap(arrayIndex).getWidth();
            arrayIndex = (arrayIndex + 1) % scene.length;
        }

        float offsetX = offset;
        int next = 0;

        // Tiles bitmaps rightward from offset until the clip width is covered, cycling through
        // scene so a single bitmap repeats as often as needed.
        while (offsetX < clipBounds.width()) {
            Bitmap bitmap = getBitmap((arrayIndex + next)%scene.length);
            Timber.e("top offset = " + (maxBitmapHeight - bitmap.getHeight())/2);
            final float bitmapWidth = bitmap.getWidth();
            // The top uses integer division, so a bitmap shorter than maxBitmapHeight is centred
            // vertically and a taller one gets a negative top.
            canvas.drawBitmap(bitmap, getBitmapLeft(bitmapWidth, offsetX), (maxBitmapHeight - bitmap.getHeight())/2, null);

            // Marker at the current offset, placed vertically by atv
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // atv is scaled so that 180 maps to the full bitmap height; x is offset, not offsetX,
            // so every pass of the loop draws the circle at the same spot.
            canvas.drawCircle(offset, (atv * bitmap.getHeight())/180, 10, paint);

            offsetX += bitmapWidth;
            next++;
        }

        // The first frame after start recomputes offset from the normalised ath and the current
        // view width, then clears the flag and asks for one more frame to show it.
        if (isStarted) {
            offset = -((getBitmap(0).getWidth()/360f) * ath + getBitmap(0).getWidth()/2f)
                    +(getWidth() / 2f);
            isStarted = false;
            postInvalidateOnAnimation();
        }
    }

    /**
     * Maps a scene position to its bitmap; bitmaps and scene stay null until setBitmap runs.
     */
    private Bitmap getBitmap(int index) {
        return bitmaps.get(scene[index]);
    }

    /**
     * Returns left unchanged when speed is not negative; otherwise mirrors it, so clip width 1000,
     * bitmap width 400 and left 100 place the bitmap at 500.
     */
    private float getBitmapLeft(float width, float left) {
        return speed < 0 ? clipBounds.width() - width - left : left;
    }

    /**
     * Does nothing if already started; otherwise sets the flag and requests a frame so onDraw can
     * reposition the strip.
     */
    public void start() {
        if (!isStarted) {
            isStarted = true;
            postInvalidateOnAnimation();
        }
    }

    /**
     * Clears the flag and redraws only if started; that redraw keeps the current offset.
     */
    public void stop() {
        if (isStarted) {
            isStarted = false;
            invalidate();
        }
    }
}
