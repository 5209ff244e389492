package io.almetec.android.sdk.main.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the guide pager's page transformers. Before a subclass's onTransform, each page is put
 * back to rest (no scale, rotation or pivot change, fully opaque while on screen); when paging is
 * disabled it is also held in place instead of sliding with the swipe.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param position the page's offset from the centre, -1 one page to the left, 1 one to the
     *                 right
     */
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /**
     * False holds every page in the centre, so only onTransform moves them.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        page.setTranslationX(isPagingEnabled() ? 0f : -width * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
