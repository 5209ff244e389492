/*
 * Binds the tour creator screen's upload button, title and description fields, address text and
 * address search layout to a TourCreatorActivity. The upload button gets a debounced click
 * listener that calls doNextStep. unbind clears the fields and that listener, and may be called
 * only once.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class TourCreatorActivity_ViewBinding implements Unbinder {
  private TourCreatorActivity target;

  /**
   * Holds the upload view so unbind can detach its click listener.
   */
  private View uploadView;

  @UiThread
  public TourCreatorActivity_ViewBinding(TourCreatorActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TourCreatorActivity_ViewBinding(final TourCreatorActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the btnUpload field and the doNextStep click handler.
    view = Utils.findRequiredView(source, R.id.upload, "field 'btnUpload' and method 'doNextStep'");
    target.btnUpload = Utils.castView(view, R.id.upload, "field 'btnUpload'", Button.class);
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Debouncing ignores repeat taps until this call has been handled, which keeps doNextStep
        // from being run twice by a fast double tap.
        target.doNextStep();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tour_title, "field 'titleTextView'", EditText.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.tour_description, "field 'descriptionTextView'", EditText.class);
    // All five lookups are required; a missing id or a different view class throws while the
    // activity is being bound.
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.txt_tour_address, "field 'addressTextView'", TextView.class);
    target.adressSearchLayout = Utils.findRequiredViewAsType(source, R.id.address_search_layout, "field 'adressSearchLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TourCreatorActivity target = this.target;
    // Throws if bindings were already cleared; a null target marks that state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpload = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.addressTextView = null;
    target.adressSearchLayout = null;

    // Removing the listener releases the anonymous class, which holds the activity.
    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}
