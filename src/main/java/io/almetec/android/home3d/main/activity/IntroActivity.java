/*
 * Entry screen that routes to the branding screen, to sign-in, or to a five-page onboarding pager.
 * A signed-in user goes straight to BrandingActivity, and a user who has seen the intro goes to
 * LoginActivity. Everyone else gets the pages, shown with sign-in and sign-up buttons. Leaving
 * through either button stores the "shown_earlier" flag in myDB, which shownEarlier reads on the
 * next launch, and finishes this activity.
 */
package io.almetec.android.home3d.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.auth.LoginActivity;
import io.almetec.android.home3d.main.activity.auth.SignUpActivity;
import io.almetec.android.home3d.main.features.OnboarderAdapter;
import io.almetec.android.home3d.main.features.OnboarderPage;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

public class IntroActivity extends BaseActivity {

    /**
     * Key of the intent extra; this screen always sends STARTED_FROM_INTRO under it.
     */
    public static final String STARTED_FROM = "STARTED_FROM";
    public static final String STARTED_FROM_SIGN_IN = "STARTED_FROM_SIGN_IN";
    public static final String STARTED_FROM_INTRO = "STARTED_FROM_INTRO";

    @BindView(R.id.main_content)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.btn_sign_in)
    Button singInButton;
    @BindView(R.id.btn_sign_up)
    Button singUpButton;
    @BindView(R.id.intro_pager)
    ViewPager vpOnboarderPager;
    private OnboarderAdapter onboarderAdapter;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro2);
        // An exception from user() is only logged, and the intro continues as if nobody were
        // signed in.
        try {
            if (getApp().user() != null) {
                Intent intent = new Intent(this, BrandingActivity.class);
                startActivity(intent);
                // Finishing and returning stops the rest of setup, so no pager or analytics run
                // for signed-in users.
                finish();
                return;
            }
        } catch (Exception ex) {
            Timber.e("Exception");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // if the user seen the intro before, go directly to the sign in page
        if (shownEarlier()) {
            // gotoSignIn finishes this activity, so returning here skips building pages that would
            // never show.
            gotoSignIn();
            return;
        }

        List<OnboarderPage> almeTecOnboarderPages = new ArrayList<>();

        // Create the pages, each with a title, description and image
        almeTecOnboarderPages.add(prepare(new OnboarderPage(R.string.intro_guide_title_welcome,
                R.string.intro_guide_description_welcome, R.drawable.intro_welcome)));
        almeTecOnboarderPages.add(prepare(new OnboarderPage(R.string.intro_guide_title_shoot,
                R.string.intro_guide_description_shoot, R.drawable.intro_360)));
        almeTecOnboarderPages.add(prepare(new OnboarderPage(R.string.intro_guide_title_upload,
                R.string.intro_guide_description_upload, R.drawable.intro_upload)));
        almeTecOnboarderPages.add(prepare(new OnboarderPage(R.string.intro_guide_title_connect_scenes,
                R.string.intro_guide_description_connect_scenes, R.drawable.intro_connect)));
        almeTecOnboarderPages.add(prepare(new OnboarderPage(R.string.intro_guide_title_24_7,
                R.string.intro_guide_description_24_7, R.drawable.intro_show)));
        // Add your pages to the adapter
        setOnboardPagesReady(almeTecOnboarderPages);

        // keep track
        getApp().mixPanelDurationTrack("Welcome#Time");
        AlmeTecApplication.getInstance().getMixPanelApi().track("Welcome@");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracks under the same "Welcome#Time" name whose duration tracking onCreate starts, on
        // every pause.
        getApp().mixPanelTrack("Welcome#Time");
    }

    /**
     * Applies the same white background and the same title and description colors to each page,
     * and returns the page so it can be added to the list in one call.
     */
    OnboarderPage prepare(final OnboarderPage page) {
        page.setBackgroundColor(R.color.white);
        page.setTitleColor(R.color.textColorSecondary);
        page.setDescriptionColor(R.color.colorBgPrimary);

        return page;
    }

    /**
     * Make the indicator and view pager ready to display the items.
     */
    public void setOnboardPagesReady(List<OnboarderPage> pages) {
        // The adapter serves the pages through this fragment manager; the indicator is attached
        // only after the pager has its adapter.
        onboarderAdapter = new OnboarderAdapter(pages, getSupportFragmentManager());
        vpOnboarderPager.setAdapter(onboarderAdapter);
        circleIndicatorView.configureIndicator(35, 35, 15, R.animator.scale_with_alpha1, 0,
                R.drawable.black_radius2, R.drawable.black_radius);
        circleIndicatorView.setViewPager(vpOnboarderPager);
    }

    @OnClick(R.id.btn_sign_in)
    void onSingInButton(Button v) {
        AlmeTecApplication.getInstance().getMixPanelApi().track("Welcome@SignIn");
        gotoSignIn();
    }

    /**
     * Handles a click on the sign up button.
     */
    @OnClick(R.id.btn_sign_up)
    void setSingUpButton(Button v) {
        AlmeTecApplication.getInstance().getMixPanelApi().track("Welcome@SignUp");
        gotoSignUp();
    }

    /**
     * Marks the intro as shown and passes STARTED_FROM_INTRO, then finishes so back does not
     * return to the intro.
     */
    private void gotoSignIn() {
        checkAsShown();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(STARTED_FROM, STARTED_FROM_INTRO);
        startActivity(intent);
        finish();
    }

    /**
     * Works the same as gotoSignIn but opens SignUpActivity.
     */
    private void gotoSignUp() {
        checkAsShown();
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra(STARTED_FROM, STARTED_FROM_INTRO);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the flag that shownEarlier reads. Nothing here clears it, so once set the pages are
     * skipped on later launches.
     */
    public void checkAsShown() {
        myDB().putBoolean("shown_earlier", true);
    }

    public boolean shownEarlier() {
        return myDB().getBoolean("shown_earlier");
    }
}
