/*
 * Looks up the tour viewer's WebView by R.id.webview inside a source view and stores it in the
 * activity's webView field. unbind later clears that field and forgets the activity.
 */
package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

/**
 * Binds the tour viewer's WebView to a WebViewer360Activity.
 */
public class WebViewer360Activity_ViewBinding implements Unbinder {
  private WebViewer360Activity target;

  @UiThread
  public WebViewer360Activity_ViewBinding(WebViewer360Activity target) {
    // With no source view given, the search covers the activity's whole window through its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewer360Activity_ViewBinding(WebViewer360Activity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewer360Activity target = this.target;
    // unbind works once; a second call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
