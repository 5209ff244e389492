/*
 * Adds no behavior; a separate CaptureActivity subclass for barcode scanning.
 */
package io.almetec.android.sdk.main.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity {
}
