/*
 * Connects ScanActivity's annotated view fields to the layout views with matching ids. Clicks on
 * the scan toggle button are routed to onScanToggleClick through a debouncing listener. unbind
 * reverses this by nulling the fields and removing the listener, and a second unbind throws.
 */
package io.almetec.android.sdk.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  private View scanToggleButtonView;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    // Uses the window's decor view as the root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.scan_toggle_btn, "field 'scanToggleButton' and method 'onScanToggleClick'");
    target.scanToggleButton = Utils.castView(view, R.id.scan_toggle_btn, "field 'scanToggleButton'", Button.class);
    // The button view is kept here so unbind can detach its listener after the target's field is
    // nulled.
    scanToggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanToggleClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.scanning, "field 'progressBar'", ProgressBar.class);
    target.scanInfo = Utils.findRequiredViewAsType(source, R.id.scan_info, "field 'scanInfo'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.scan_results, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanToggleButton = null;
    target.progressBar = null;
    target.scanInfo = null;
    target.recyclerView = null;

    scanToggleButtonView.setOnClickListener(null);
    scanToggleButtonView = null;
  }
}
