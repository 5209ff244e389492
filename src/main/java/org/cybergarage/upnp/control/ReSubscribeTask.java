/*
 * Timer task that, each time it runs, asks the held control point to renew its subscriber service.
 * setControlPoint can replace the control point between runs, and while it is null a run only
 * logs.
 */
package org.cybergarage.upnp.control;

import java.util.TimerTask;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.util.Debug;

/*
 *  Timer task that renews the subscriptions of a ControlPoint
 */
public class ReSubscribeTask extends TimerTask {

    private ControlPoint mControlPoint = null;

    public ReSubscribeTask(ControlPoint controlPoint) {
        setControlPoint(controlPoint);
    }

    public void setControlPoint(ControlPoint cp) {
        Debug.message("Resubscribe setting control point.");
        mControlPoint = cp;
    }

    @Override
    public void run() {
        Debug.message("Resubscribe mControlPoint: " + mControlPoint);
        if (mControlPoint != null) {
            mControlPoint.renewSubscriberService();
        }
    }
}
