// Stand-in for the Samsung SDK base (com.samsung.android.sdk), which no registry serves: the
// interface every Samsung SDK entry class implements.
package com.samsung.android.sdk;

import android.content.Context;

public interface SsdkInterface {
    void initialize(Context context) throws SsdkUnsupportedException;

    boolean isFeatureEnabled(int type);

    int getVersionCode();

    String getVersionName();
}
