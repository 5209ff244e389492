package io.almetec.android.sdk.main.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A speech-bubble tooltip that points at an anchor view. It floats over the activity's window and
 * lets touches through, so the screen underneath (for example a tour's blocker) keeps receiving
 * taps. Built with chained setters and shown with show(); hide() removes it and calls the onHide
 * listener once.
 */
public class ViewTooltip {

    public enum Position {LEFT, RIGHT, TOP, BOTTOM}

    public interface ListenerHide {
        void onHide(View view);
    }

    /**
     * The activity whose window shows the tooltip.
     */
    public static class MyContext {
        private final Activity activity;

        public MyContext(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public Context getContext() {
            return activity;
        }
    }

    private final MyContext context;
    private final View anchor;
    private final TooltipView tooltipView;
    private Position position = Position.BOTTOM;
    private boolean autoHide;
    private long duration;
    private ListenerHide listenerHide;
    private boolean shown;
    private final Runnable autoHideRunnable = this::hide;

    public ViewTooltip(MyContext context, View view) {
        this.context = context;
        this.anchor = view;
        this.tooltipView = new TooltipView(context.getContext());
    }

    public ViewTooltip corner(int corner) {
        tooltipView.corner = corner;
        return this;
    }

    public ViewTooltip arrowHeight(int arrowHeight) {
        tooltipView.arrowHeight = arrowHeight;
        return this;
    }

    public ViewTooltip arrowWidth(int arrowWidth) {
        tooltipView.arrowWidth = arrowWidth;
        return this;
    }

    /**
     * Space between the bubble's edge and its content, in pixels.
     */
    public ViewTooltip padding(int left, int top, int right, int bottom) {
        tooltipView.contentPadding = new int[]{left, top, right, bottom};
        return this;
    }

    /**
     * With autoHide the tooltip hides itself duration milliseconds after it is shown.
     */
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip color(int color) {
        tooltipView.paint.setColor(color);
        return this;
    }

    public ViewTooltip customView(View view) {
        tooltipView.removeAllViews();
        tooltipView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void onHide(ListenerHide listener) {
        this.listenerHide = listener;
    }

    /**
     * Adds the tooltip to the window and places it once the anchor is laid out.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) context.getActivity().getWindow().getDecorView();
        if (tooltipView.getParent() == null) {
            decor.addView(tooltipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }
        shown = true;
        tooltipView.position = position;
        tooltipView.setVisibility(View.INVISIBLE);
        anchor.post(() -> place(decor));
    }

    /**
     * Removes the tooltip; the onHide listener runs only if it was showing.
     */
    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        tooltipView.removeCallbacks(autoHideRunnable);
        if (tooltipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tooltipView.getParent()).removeView(tooltipView);
        }
        if (listenerHide != null) {
            listenerHide.onHide(tooltipView);
        }
    }

    private void place(ViewGroup decor) {
        if (!shown) {
            return;
        }
        tooltipView.applyPadding();
        int maxWidth = position == Position.LEFT || position == Position.RIGHT
                ? decor.getWidth() / 2 : decor.getWidth();
        tooltipView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Math.max(decor.getHeight(), 1), View.MeasureSpec.AT_MOST));
        int w = tooltipView.getMeasuredWidth();
        int h = tooltipView.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int centerX = at[0] + anchor.getWidth() / 2;
        int centerY = at[1] + anchor.getHeight() / 2;
        int x;
        int y;
        switch (position) {
            case TOP:
                x = centerX - w / 2;
                y = at[1] - h;
                break;
            case LEFT:
                x = at[0] - w;
                y = centerY - h / 2;
                break;
            case RIGHT:
                x = at[0] + anchor.getWidth();
                y = centerY - h / 2;
                break;
            default:
                x = centerX - w / 2;
                y = at[1] + anchor.getHeight();
                break;
        }
        x = Math.max(0, Math.min(x, decor.getWidth() - w));
        y = Math.max(0, Math.min(y, decor.getHeight() - h));
        // The arrow keeps pointing at the anchor's centre when the bubble is pushed inside the
        // window.
        tooltipView.arrowCenter = position == Position.TOP || position == Position.BOTTOM ? centerX - x : centerY - y;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tooltipView.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        tooltipView.setLayoutParams(params);
        tooltipView.setVisibility(View.VISIBLE);
        tooltipView.invalidate();
        if (autoHide) {
            tooltipView.postDelayed(autoHideRunnable, duration);
        }
    }

    /**
     * The bubble: a rounded rectangle in the tooltip colour with an arrow on the side facing the
     * anchor, around the custom view.
     */
    static class TooltipView extends FrameLayout {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF bubble = new RectF();
        int corner = 30;
        int arrowHeight = 15;
        int arrowWidth = 15;
        int[] contentPadding = {0, 0, 0, 0};
        int arrowCenter;
        Position position = Position.BOTTOM;

        TooltipView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.FILL);
        }

        void applyPadding() {
            setPadding(contentPadding[0] + (position == Position.RIGHT ? arrowHeight : 0),
                    contentPadding[1] + (position == Position.BOTTOM ? arrowHeight : 0),
                    contentPadding[2] + (position == Position.LEFT ? arrowHeight : 0),
                    contentPadding[3] + (position == Position.TOP ? arrowHeight : 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            bubble.set(position == Position.RIGHT ? arrowHeight : 0,
                    position == Position.BOTTOM ? arrowHeight : 0,
                    w - (position == Position.LEFT ? arrowHeight : 0),
                    h - (position == Position.TOP ? arrowHeight : 0));
            path.reset();
            path.addRoundRect(bubble, corner, corner, Path.Direction.CW);
            float half = arrowWidth / 2f;
            switch (position) {
                case TOP:
                    path.moveTo(arrowCenter - half, bubble.bottom);
                    path.lineTo(arrowCenter, h);
                    path.lineTo(arrowCenter + half, bubble.bottom);
                    break;
                case BOTTOM:
                    path.moveTo(arrowCenter - half, bubble.top);
                    path.lineTo(arrowCenter, 0);
                    path.lineTo(arrowCenter + half, bubble.top);
                    break;
                case LEFT:
                    path.moveTo(bubble.right, arrowCenter - half);
                    path.lineTo(w, arrowCenter);
                    path.lineTo(bubble.right, arrowCenter + half);
                    break;
                default:
                    path.moveTo(bubble.left, arrowCenter - half);
                    path.lineTo(0, arrowCenter);
                    path.lineTo(bubble.left, arrowCenter + half);
                    break;
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
