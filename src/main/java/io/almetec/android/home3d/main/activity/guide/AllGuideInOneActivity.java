/*
 * Presents a menu whose entries each start another guide screen with startActivity, without
 * waiting for a result. The system back key and the action bar's up arrow both go through
 * onBackPressed, which only calls finish().
 */
package io.almetec.android.home3d.main.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.sdk.main.ui.guide.GuideAlmeTecActivity;

/**
 * Menu of guides. Three entries open GuideAlmeTecActivity with different request codes, and one
 * opens ASCGuideActivity.
 */
public class AllGuideInOneActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_guide_in_one);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.nav_tutorial_guides));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The three GuideAlmeTecActivity entries differ only in the request code they pass.
     */
    @OnClick(R.id.theta_guide)
    void onThetaGuideClick() {
        // A new intent is built per click, so each launch carries exactly one request-code extra.
        Intent intent = new Intent(this, GuideAlmeTecActivity.class);
        intent.putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, GuideAlmeTecActivity.THETA_GUIDE_CODE);
        startActivity(intent);
    }

    @OnClick(R.id.gear_360_guide)
    void onGear360Click() {
        Intent intent = new Intent(this, GuideAlmeTecActivity.class);
        intent.putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, GuideAlmeTecActivity.GEAR_GUIDE_CODE);
        startActivity(intent);
    }

    @OnClick(R.id.you_vr_guide)
    void onVoidAlmeTecClick() {
        Intent intent = new Intent(this, GuideAlmeTecActivity.class);
        intent.putExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, GuideAlmeTecActivity.ROTATOR_GUIDE_CODE);
        startActivity(intent);
    }

    /**
     * No extras are passed, so ASCGuideActivity's last page never reveals its "don't show again"
     * panel when opened from here.
     */
    @OnClick(R.id.asc_guide)
    void onAscClick() {
        startActivity(new Intent(this, ASCGuideActivity.class));
    }
}
