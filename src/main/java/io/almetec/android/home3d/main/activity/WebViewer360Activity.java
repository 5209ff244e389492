/*
 * Shows a tour in a WebView, either from a remote tour URL or from viewer files unpacked from an
 * app asset and served over HTTP on localhost. onCreate reads the tour and an online flag from the
 * intent, unpacks the files and starts the local server, then builds the URL and loads it. The
 * server lives in a field for the activity's lifetime and is stopped in onDestroy. The back key
 * steps back through web history before leaving the screen.
 */
package io.almetec.android.home3d.main.activity;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Toast;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import fi.iki.elonen.SimpleWebServer;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.utilities.Decompress;
import io.almetec.android.home3d.main.utilities.IMSVWebChromeClient;
import io.almetec.android.home3d.main.utilities.IMSVWebViewClient;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class WebViewer360Activity extends BaseActivity {
  private static final String TAG = "WebViewer360Activity";
  /**
   * Intent extra keys: a serializable Tour, and a boolean that picks the remote URL over the local
   * one.
   */
  public static final String SHARED_TOUR = "shared_tour";
  public static final String SHARED_TOUR_ONLINE = "shared_tour_online";
  Tour tour;
  boolean online = false;
  /**
   * Created on the first call to checkViewerExtracted and reused on later calls.
   */
  private SimpleWebServer webServer;

  @BindView(R.id.webview)
  WebView webView;

  @Override
  protected void buildToolbar() {

  }


  @Override
  protected void onCreate(Bundle savedIntance) {
    super.onCreate(savedIntance);
    setContentView(R.layout.activity_web_view_360);
    tour = (Tour) getIntent().getSerializableExtra(SHARED_TOUR);
    // Without a tour, setup stops here and no URL is loaded.
    if (tour == null) {
      Timber.e("tour is NULL");
      return;
    }

    online = getIntent().getBooleanExtra(SHARED_TOUR_ONLINE, false);

    // Unpacking and server start run even in online mode, but a null result aborts only when
    // offline; with online true and a failed server start, the remote URL is still loaded.
    String path = checkViewerExtracted();
    if (path == null && !online) {
      Toast.makeText(this, "Unable to open the tour viewer", Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    initView(path);
    // Starts the "OnlineTour#Time" duration, which onPause closes by tracking the same event name.
    getApp().mixPanelDurationTrack("OnlineTour#Time");

    getApp().mixPanelTrack("OnlineTour@");
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Child views, history and cache are cleared before destroy, and the field is nulled after it.
    webView.removeAllViews();

    webView.clearHistory();
    webView.clearCache(true);
    webView.clearView();
    webView.destroy();
    webView = null;

    // Stops the server only if it was created and is still running.
    if (webServer != null && webServer.isAlive()) {
      webServer.stop();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    getApp().mixPanelTrack("OnlineTour#Time");
  }

  /**
   * Unpacks the viewer into public external storage and serves that folder on localhost port 5555.
   * If start() throws, the error is printed and null is returned.
   */
  String checkViewerExtracted() {

    File appFolder = Environment.getExternalStoragePublicDirectory(getResources().getString(R.string.extract_folder_name));
    File viewer = new File(appFolder, "viewer.html");

    // Unpacks the asset on every call; the trailing slash makes the target path a directory
    // prefix.
    Decompress.unzipFromAssets(this, "viewer_v1.6.zip", appFolder.getPath() + "/");

    if (webServer == null) {
      // Port 5555 must match the port in the offline URL built in initView.
      webServer = new SimpleWebServer("localhost", 5555, appFolder, true);
      webServer.init();
    }
    // Starting only when not alive lets this method run again without starting a second time.
    if (!webServer.isAlive()) {
      try {
        webServer.start();
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    }
    return appFolder.getPath();
  }

  private void initView(String path) {
    setUpWebViewDefaults(webView);

    IMSVWebChromeClient webChromeClient = new IMSVWebChromeClient();
    IMSVWebViewClient webViewClient = new IMSVWebViewClient();

    webView.setWebChromeClient(webChromeClient);
    webView.setWebViewClient(webViewClient);


    // The language flag goes only into the online URL.
    String langKo = AlmeTecApplication.isKorean() ? "&lang=ko" : "";
    // The offline URL gets the tour id encoded with hashids, while the online URL uses the raw id.
    String idx = getApp().hashids().encodeHex(tour.getId());

    // Base comes from the "almetec.api" system property, else the default; for tour id "abc" in
    // Korean this yields base + "tour/abc?noFullScreen&lang=ko".
    String onlineUrl = System.getProperty("almetec.api", "https://tour-viewer.example/") + "tour/" + tour.getId() + "?noFullScreen" + langKo;

    String offlineUrl = "http://localhost:5555?noFullScreen&offline=1&idx=" + idx + "&userId=" + getApp().user().getId();

    String url = online ? onlineUrl : offlineUrl;

    Timber.d("URL: " + url);

    webView.loadUrl(url);
  }

  private void setUpWebViewDefaults(WebView webView) {
    WebSettings settings = webView.getSettings();

    // Enable Javascript
    settings.setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);

    // Use WideViewport and Zoom out if there is no viewport defined
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);

    // Enable pinch to zoom without the zoom buttons
    settings.setBuiltInZoomControls(true);

    // Allow plugins and file/content access
    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAllowContentAccess(true);

    // File access stays on, but pages loaded from file URLs may not read other file URLs or other
    // origins.
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

    // Hides the on-screen zoom buttons so pinch zoom works without them.
    if (Build.VERSION.SDK_INT > 11) {
      settings.setDisplayZoomControls(false);
    }

    // Enable remote debugging via chrome://inspect in debuggable builds
    if (Build.VERSION.SDK_INT >= 19) {
      WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes to the previous page when the web view has one and is consumed; otherwise the
    // default handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (webView.canGoBack()) {
        webView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

}
