/*
 * Base activity that creates a non-cancelable loading dialog, binds views and an optional toolbar
 * once the layout is set, and listens on the default EventBus only between onStart and onStop.
 * Connection failures show a toast, validation and error events show an alert with a fixed title,
 * and a GlobalEvent hides the progress dialog. Data accessors delegate to the YouVRSDK singleton.
 */
package io.almetec.android.sdk.main.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import butterknife.ButterKnife;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.eventbus.ConnectionErrorEvent;
import io.almetec.android.sdk.main.service.eventbus.GlobalEvent;
import io.almetec.android.sdk.main.service.model.Gate;
import io.almetec.android.sdk.main.util.AlertDialogUtility;
import io.almetec.android.sdk.main.util.MyDB;
import io.almetec.android.sdk.main.util.Utils;
import io.almetec.android.sdk.str.LenSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {

    public int REQUEST_PERMISSIONS = 1993;
    public String TAG = getClass().getSimpleName();

    protected ProgressDialog progressDialog;

    protected Toolbar toolbar;

    protected MyDB myDB;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensures the dialog exists even if the subclass never calls setContentView.
        progressDialog();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated so that findViewById and ButterKnife.bind can find the
        // views; progressDialog() here builds a new dialog, replacing the one from onCreate.
        buildToolbar();
        progressDialog();
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so a stopped activity receives no events and
        // registration never happens twice, which EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConnectionError(ConnectionErrorEvent event) {
        // Default EventBus delivery runs on the posting thread, which may be a background thread,
        // so the toast is moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, getString(R.string.server_connection_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destroy keeps the dialog window from outliving the activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    public MyDB myDB() {
        return YouVRSDK.sdk().myDB();
    }

    public LenSet lenset() {
        return YouVRSDK.sdk().lenset();
    }

    public Gate gate() {return YouVRSDK.sdk().gate();}

    public boolean isOnline() {
        return Utils.isOnline(this);
    }

    protected void buildToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without an R.id.toolbar view leave toolbar null, and no action bar is set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected void progressDialog() {
        progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public boolean isProgress() {
        return progressDialog != null && progressDialog.isShowing();
    }

    protected void showProgress() {
        // Any exception from show() is logged instead of thrown.
        try {
            progressDialog.show();
        }
        catch (Exception ex) {
            Timber.e(ex, "BaseActivity.showProgress()");
        }
    }

    public void hideProgress() {
        // hide() keeps the dialog for reuse by showProgress; the overload below dismisses it
        // instead, which fires the listener.
        if (progressDialog != null) progressDialog.hide();
    }

    public void hideProgress(DialogInterface.OnDismissListener listener) {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(listener);
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void onValidationError(GlobalEvent.ValidationErrorEvent event) {
        // Falls back to the event's generic message when no validation text is set.
        if (event.getValidationMessage() != null)
            AlertDialogUtility.showAlertDialogMessage(this, "AlmeTec 360", event.getValidationMessage());
        else
            AlertDialogUtility.showAlertDialogMessage(this, "AlmeTec 360", event.getMessage());
    }

    @Subscribe
    public void onErrorEvent(GlobalEvent.ErrorEvent event) {
        if (event.getErrorMessage() != null)
            AlertDialogUtility.showAlertDialogMessage(this, "AlmeTec 360", event.getErrorMessage());
        else
            AlertDialogUtility.showAlertDialogMessage(this, "AlmeTec 360", event.getMessage());
    }

    @Subscribe
    public void onNothingEvent(GlobalEvent event) {
        hideProgress();
    }

}
