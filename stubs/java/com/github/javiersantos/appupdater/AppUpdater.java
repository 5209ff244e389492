// Stand-in for AppUpdater (com.github.javiersantos.appupdater), which no registry serves. There is
// no store to check for a newer version, so start() does nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {
    private final Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void start() {
    }
}
