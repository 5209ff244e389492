/*
 * Bridges to the native AutoLevel library. fixAutoLevel hands the input and output paths, with
 * roll and pitch, to native fixLevel. autolevelCallback turns a status code into a call on the
 * registered OnAutoLevelListener, which must be set beforehand.
 */
package io.almetec.android.sdk.str;

import timber.log.Timber;

public class Autolevel {
    static {
        System.loadLibrary("AutoLevel");
    }
    private final String TAG = getClass().getSimpleName();
    private static final int AUTOLEVEL_PROCESS_FAILED = -1;
    private static final int AUTOLEVEL_PROCESS_SUCCESS = 20;

    OnAutoLevelListener onAutoLevelListener;

    public void setOnAutoLevelListener(OnAutoLevelListener listener) {
        onAutoLevelListener = listener;
    }

    public void fixAutoLevel( String input, double roll, double pitch,
                             String output ){
        // Roll and pitch are narrowed from double to float to match the native signature.
        fixLevel( input, (float)roll, (float)pitch, output );
    }

    public void autolevelCallback( int status, String outPath ) {
        Timber.e( "onAutoLevelCallback()" );
        // Statuses other than -1 and 20 reach no listener.
        switch (status) {
            case AUTOLEVEL_PROCESS_FAILED:
                onAutoLevelListener.onFailed();
                break;
            case AUTOLEVEL_PROCESS_SUCCESS:
                onAutoLevelListener.onCompleted( outPath );
                break;
        }
    }

    private native void fixLevel(String input, float roll, float pitch,
                                 String output);
}
