package io.almetec.android.home3d.main.utilities;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import timber.log.Timber;

/**
 * Passes the tour viewer's console messages to the log.
 */
public class IMSVWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Timber.d("viewer: %s (%s:%d)", message.message(), message.sourceId(), message.lineNumber());
        return true;
    }
}
