/*
 * Screen that records either a capture device type or a hotspot display style, depending on the
 * EXTRA_REQUEST_CODE it was started with. With 906 no tour is needed: the chosen device goes to
 * putDeviceType() and the screen returns RESULT_OK. Every other code needs the Tour singleton and
 * finishes at once without it. 912 shows the hotspot style rows, and any other code shows the
 * device list. A choice is written to the tour, saved to jsonDB with a new update time, and
 * returned in the launching intent as the result.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.model.ShootingPreference;
import io.almetec.android.home3d.main.model.Tour;

import java.util.Date;

import timber.log.Timber;

public class SceneCreatorActivity extends BaseActivity {
    private String TAG = "[SceneCreatorActivity]";

    Tour mTour ;
    private int requestCode = 0;

    @BindView(R.id.layout_hotspot_setting) LinearLayout hotspotSettingLayout ;
    @BindView(R.id.rdb_icon_only) RadioButton rdbIcon;
    @BindView(R.id.rdb_icon_and_text) RadioButton rdbIconAndText;
    @BindView(R.id.rdb_text_only) RadioButton rdbText;
    @BindView(R.id.rdb_none) RadioButton rdbNone;
    @BindView(R.id.device_list_layout) LinearLayout deviceListLayout;
    @BindView(R.id.icon_and_text_layout) LinearLayout iconAndTextLayout;
    @BindView(R.id.text_layout) LinearLayout textLayout;
    @BindView(R.id.none_layout) LinearLayout noneLayout;
    @BindView(R.id.you_vr) Button btnAlmeTec;
    @BindView(R.id.select_from_gallery) Button btnSelectFromGallery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_device_connect);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_device_connection);

        // A missing extra gives 0, which falls into the device-setting branch.
        requestCode = getIntent().getIntExtra("EXTRA_REQUEST_CODE", 0);

        // The device list is the default view; only 912 swaps it for the hotspot rows.
        hotspotSettingLayout.setVisibility(View.GONE);
        deviceListLayout.setVisibility(View.VISIBLE);

        if (requestCode != 906) {
            if (Tour.hasInstance()) {
                mTour = Tour.getInstance();
            }
            if (mTour == null) {
                finish();
                return;
            }


            // refreshUI is given the tour's current type, so the matching radio button starts
            // checked. Nothing is saved until the user picks a row.
            if (requestCode == 912) {
                // Hotspot 설정
                hotspotSettingLayout.setVisibility(View.VISIBLE);
                deviceListLayout.setVisibility(View.GONE);
                refreshUI(mTour.getHotspotType());
                setTitle(R.string.hotspot_setting);
            }
            else if (requestCode == 902) {
                // Unlike the default branch, 902 keeps the list open even when a device type is
                // already stored. In both branches the you_vr button is hidden for automatic
                // shooting mode.
                if (mTour.getShootingMode() == ShootingPreference.AUTOMATIC.getValue()) {
                    btnAlmeTec.setVisibility(View.GONE);
                }
            }
            else {
                // 장치 설정
                if (mTour.getShootingMode() == ShootingPreference.AUTOMATIC.getValue()) {
                    btnAlmeTec.setVisibility(View.GONE);
                }

                // Preselecting a stored known type calls setDeviceType(), which saves and finishes
                // at once, so the list stays only while no device is set.
                if (mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA) {
                    setDeviceType(Tour.DEVICE_TYPE_THETA);
                } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_ALMETEC) {
                    setDeviceType(Tour.DEVICE_TYPE_ALMETEC);
                } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_GEAR_360) {
                    setDeviceType(Tour.DEVICE_TYPE_GEAR_360);
                } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_GALLERY) {
                    setDeviceType(Tour.DEVICE_TYPE_GALLERY);
                }
            }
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
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * In ASC mode only the icon and none rows remain visible; otherwise the icon, icon-and-text
     * and text rows show. The type is then stored and at most one radio button is checked by a
     * case-insensitive match. For example, "Text" checks only rdbText.
     */
    private void refreshUI(String hotspotType) {
        if (mTour.isASCMode()) {
            textLayout.setVisibility(View.GONE);
            findViewById(R.id.text_line).setVisibility(View.GONE);

            iconAndTextLayout.setVisibility(View.GONE);
            findViewById(R.id.icon_and_text_line).setVisibility(View.GONE);

            noneLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.none_line).setVisibility(View.VISIBLE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.text_line).setVisibility(View.VISIBLE);

            iconAndTextLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.icon_and_text_line).setVisibility(View.VISIBLE);

            noneLayout.setVisibility(View.GONE);
            findViewById(R.id.none_line).setVisibility(View.GONE);
        }

        mTour.setHotspotType(hotspotType) ;
        rdbIcon.setChecked(mTour.getHotspotType().equalsIgnoreCase("icon")) ;
        rdbIconAndText.setChecked(mTour.getHotspotType().equalsIgnoreCase("texticon")) ;
        rdbText.setChecked(mTour.getHotspotType().equalsIgnoreCase("text")) ;
        rdbNone.setChecked(mTour.getHotspotType().equalsIgnoreCase("none")) ;
    }

    @OnClick({R.id.icon_and_text_layout, R.id.icon_only_layout, R.id.none_layout, R.id.text_layout
    })
    void onHotspotTypeOnlyClick(View v) {
        switch (v.getId()) {
            case R.id.icon_only_layout:
                refreshUI("icon");
                break;
            case R.id.icon_and_text_layout:
                refreshUI("texticon");
                break;
            case R.id.text_layout:
                refreshUI("text");
                break;
            case R.id.none_layout:
                refreshUI("none");
                break;
        }
        saveTourAndExit() ;
    }


    @OnClick({R.id.you_vr, R.id.theta, R.id.gear_360, R.id.select_from_gallery
    })
    void onDeviceTypeClick(View v) {
        switch (v.getId()) {
            case R.id.you_vr:
                setDeviceType(Tour.DEVICE_TYPE_ALMETEC);
                break;
            case R.id.theta:
                setDeviceType(Tour.DEVICE_TYPE_THETA);
                break;
            case R.id.gear_360:
                setDeviceType(Tour.DEVICE_TYPE_GEAR_360);
                break;
            case R.id.select_from_gallery:
                setDeviceType(Tour.DEVICE_TYPE_GALLERY);
                break;
            default:
                break;
        }
    }

    /**
     * With 906 the tour is not touched (mTour may be null), and the type goes only to
     * putDeviceType(). Otherwise it is stored on the tour, which is then saved.
     */
    private void setDeviceType(int deviceType) {

        if (requestCode == 906) {
            putDeviceType(deviceType);
            setResult(RESULT_OK);
            finish();
        } else {
            mTour.setDeviceType(deviceType);
            saveTourAndExit() ;
        }
    }


    /**
     * A non-OK result closes this screen as well. An OK result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.e("onActivityResult " + requestCode);
        if (resultCode != RESULT_OK) {
            finish() ;
        }
    }

    /**
     * The launching intent is reused, so the caller gets back its own extras plus one result
     * extra. 902 adds EXTRA_DEVICE_TYPE and 912 adds EXTRA_HOTSPOT_TYPE. For example, choosing the
     * text row under 912 returns "text".
     */
    void saveTourAndExit() {
        mTour.setUpdated(new Date());
        jsonDB().save(mTour);

        Intent intent = getIntent() ;
        if (requestCode == 902) {
            intent.putExtra("EXTRA_DEVICE_TYPE", mTour.getDeviceType()) ;
        } else if (requestCode == 912) {
            intent.putExtra("EXTRA_HOTSPOT_TYPE", mTour.getHotspotType()) ;
        }
        setResult(RESULT_OK, intent);
        finish();
    }

}
