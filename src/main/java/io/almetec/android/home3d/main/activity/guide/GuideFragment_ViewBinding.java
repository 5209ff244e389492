/*
 * Looks up the fragment's views under the inflated root. The title, description and image views
 * are required and throw if absent, while the web view is optional and stays null when the layout
 * has no iv_iframe. unbind nulls all four fields and throws if called a second time.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class GuideFragment_ViewBinding implements Unbinder {
  private GuideFragment target;

  @UiThread
  public GuideFragment_ViewBinding(GuideFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'description'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'imageView'", ImageView.class);
    // Because this lookup is optional, a missing view leaves the field null instead of throwing.
    target.webView = Utils.findOptionalViewAsType(source, R.id.iv_iframe, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.imageView = null;
    target.webView = null;
  }
}
