package io.almetec.android.home3d.main.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import io.almetec.android.home3d.R;

/**
 * Plays the tour editor's help video, the page at R.string.tour_editor_video_url, in a web view,
 * as the shooting guide does. Up or Back closes it.
 */
public class VideoPlayerActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.tour_editor_help_title);

        webView = findViewById(R.id.video_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.tour_editor_video_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the playback while the screen is not shown.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
