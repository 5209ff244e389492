package com.samsung.android.sdk.gear360.core.state;

/**
 * Settles one state change started through StateManager. The change is settled once: the first
 * call of completeChangingState or cancelChangingState wins and later calls do nothing.
 */
public final class StateController {
    private final Object lock;
    private final Runnable onComplete;
    private final Runnable onCancel;
    private boolean settled;

    StateController(Object lock, Runnable onComplete, Runnable onCancel) {
        this.lock = lock;
        this.onComplete = onComplete;
        this.onCancel = onCancel;
    }

    /**
     * Ends the change in its requested state.
     */
    public void completeChangingState() {
        settle(onComplete);
    }

    /**
     * Ends the change in the state held before it started.
     */
    public void cancelChangingState() {
        settle(onCancel);
    }

    private void settle(Runnable action) {
        synchronized (lock) {
            if (!settled) {
                settled = true;
                action.run();
            }
        }
    }
}
