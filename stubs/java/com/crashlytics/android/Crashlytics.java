// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves: a crash-report
// kit, not rebuilt. Nothing is reported.
package com.crashlytics.android;

public class Crashlytics {
}
