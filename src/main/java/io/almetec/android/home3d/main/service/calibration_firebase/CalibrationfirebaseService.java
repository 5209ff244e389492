package io.almetec.android.home3d.main.service.calibration_firebase;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Calibration updates come as messages on a topic: a signed-in app listens to it, and stops on
 * sign-out.
 */
public class CalibrationfirebaseService {

    public static final String TOPIC = "calibration";

    public static void subscribeFirebase() {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
    }

    public static void unSubscribeFirebase() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC);
    }
}
