/*
 * Lets the user choose between two Gear 360 camera kinds and forwards to the matching capture
 * screen, passing on this activity's extras. The chosen kind is saved through myDB(). On a fresh
 * start (not a restore), the saved kind is launched at once and the choice is skipped. Both paths
 * use REQUEST_TAKE_PICTURE, and onActivityResult relays the child's outcome to this activity's
 * caller and then finishes in both branches.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ocamera.gear360.connection.DiscoveryActivity;
import io.almetec.android.sdk.camera.ocamera.osc.CaptureMoreActivity;
import io.almetec.android.sdk.main.ui.BaseActivity;
import io.almetec.android.sdk.main.util.AndroidDeviceUtilities;

public class Gear360Activity extends BaseActivity {

    /**
     * Request code shared by every screen started here; onActivityResult does not tell them apart.
     */
    public static final int REQUEST_TAKE_PICTURE = 23;
    @BindView(R.id.btn_gear360)
    ImageButton btnGear360;
    @BindView(R.id.btn_new_gear360)
    ImageButton btnNewGear360;
    @BindView(R.id.layout_new_gear360)
    LinearLayout newGear360Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gear360);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.camera_360_text));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_222_24dp);

        // The savedInstanceState check keeps a restored activity from launching a capture screen a
        // second time. Any other stored type leaves the buttons on screen.
        if (savedInstanceState == null && myDB().getGear360Type() == Constants.GEAR360) {
            onClickGear360();
        } else if (savedInstanceState == null && myDB().getGear360Type() == Constants.NEWGEAR360) {
            onClickNewGear360();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.btn_gear360)
    void onClickGear360() {
        // The type is stored before launching, so the next fresh start opens this option directly.
        myDB().putGear360Type(Constants.GEAR360);
        Intent intent = new Intent(this, CaptureMoreActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.GEAR360);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @OnClick(R.id.btn_new_gear360)
    void onClickNewGear360() {
        myDB().putGear360Type(Constants.NEWGEAR360);
        // On devices the utility reports as supported, the newer camera goes through
        // DiscoveryActivity. Otherwise it falls back to CaptureMoreActivity with ECamera.GEAR360,
        // the same screen as the older camera, while the stored type stays NEWGEAR360.
        if (AndroidDeviceUtilities.isGear360SupportedDevices()) {
            Intent intent = new Intent(this, DiscoveryActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } else {
            Intent intent = new Intent(this, CaptureMoreActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, ECamera.GEAR360);
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        }

    }

    @OnClick(R.id.layout_gear360)
    void onClickLayoutGear360() {
        onClickGear360();
    }

    @OnClick(R.id.layout_new_gear360)
    void onClickLayoutNewGear360() {
        onClickNewGear360();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, the child's extras are merged into this activity's own intent, which is
        // returned to the caller. Any other result code, including a back press in the child, is
        // reported as cancelled.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null) {
                getIntent().putExtras(data.getExtras());
            }
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
