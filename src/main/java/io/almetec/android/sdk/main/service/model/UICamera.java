/*
 * Holds the camera screen's UI state in one shared object that callers fetch with newInstance()
 * and discard with renewInstance(). Status and mode are stored as raw ints taken from the nested
 * enums' values, and the isX/startX helpers compare or assign those ints. status() and mode() turn
 * the ints back into enum constants by indexing values(), so each enum value must equal its
 * position in the declaration. toJsonString() serializes the current object through the GSON
 * helper.
 */
package io.almetec.android.sdk.main.service.model;

import io.almetec.android.sdk.main.service.gson.GSON;

public class UICamera {

    /**
     * Shared object returned by newInstance(); it stays null until the first newInstance() call
     * and is replaced outright by renewInstance().
     */
    static UICamera instance;

    /**
     * Stores a Status value as an int, starting at PREVIEW (0), so status() can look it up by
     * position.
     */
    int status = Status.PREVIEW.getValue();

    int mode = Mode.PHOTO.getValue();

    /**
     * Defaults to 18, and a renewed instance returns to this default; nothing in this class checks
     * currentShot or savedShots against it.
     */
    int maxShots = 18;

    int currentShot = 0;

    int savedShots = 0;

    int lensType;

    boolean vertical;

    boolean horizontal;

    boolean eCameraMenuOpened = false;

    boolean waitingForProcessing = false;

    boolean waitingProcessingForCancel = false;

    boolean rotatorOnly = false;

    public int getStatus() {
        return status;
    }

    public int getMode() {
        return mode;
    }

    public int getMaxShots() {
        return maxShots;
    }

    public int getCurrentShot() {
        return currentShot;
    }

    public int getSavedShots() {
        return savedShots;
    }

    public int getLensType() {
        return lensType;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isECameraMenuOpened() {
        return eCameraMenuOpened;
    }

    public boolean isWaitingForProcessing() {
        return waitingForProcessing;
    }

    public boolean isWaitingProcessingForCancel() {
        return waitingProcessingForCancel;
    }

    public boolean isRotatorOnly() {
        return rotatorOnly;
    }

    public void setRotatorOnly(boolean rotatorOnly) {
        this.rotatorOnly = rotatorOnly;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxShots(int maxShots) {
        this.maxShots = maxShots;
    }

    public void setCurrentShot(int currentShot) {
        this.currentShot = currentShot;
    }

    public void setSavedShots(int savedShots) {
        this.savedShots = savedShots;
    }

    public void setLensType(int lensType) {
        this.lensType = lensType;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setECameraMenuOpened(boolean eCameraMenuOpened) {
        this.eCameraMenuOpened = eCameraMenuOpened;
    }

    public void setWaitingForProcessing(boolean waitingForProcessing) {
        this.waitingForProcessing = waitingForProcessing;
    }

    public void setWaitingProcessingForCancel(boolean waitingProcessingForCancel) {
        this.waitingProcessingForCancel = waitingProcessingForCancel;
    }

    /**
     * Creates the object lazily on the first call and returns that same object afterwards, so
     * every caller shares one set of fields.
     */
    public static UICamera newInstance() {
        if (instance == null) {
            instance = new UICamera();
        }
        return instance;
    }

    /**
     * Replaces the shared object with a fresh one holding the field defaults; a caller still
     * holding the old reference keeps the old values.
     */
    public static void renewInstance() {
        instance = new UICamera();
    }

    public boolean isPreview() {
        return status == Status.PREVIEW.getValue();
    }

    public void startPreview() {
        setStatus(Status.PREVIEW.getValue());
    }

    public boolean isCapturing() {
        return status == Status.CAPTURING.getValue();
    }

    public void startCapturing() {
        setStatus(Status.CAPTURING.getValue());
    }

    public boolean isPreRecording() {
        return status == Status.PRE_RECORDING.getValue();
    }

    public void startPreRecording() {
        setStatus(Status.PRE_RECORDING.getValue());
    }

    public boolean isRecording() {
        return status == Status.RECORDING.getValue();
    }

    public void startRecording() {
        setStatus(Status.RECORDING.getValue());
    }

    /**
     * Returns the status to PREVIEW, exactly as startPreview() does.
     */
    public void stopRecording() {
        setStatus(Status.PREVIEW.getValue());
    }

    public boolean isHalfStitching() {
        return status == Status.HALF_STITCHING.getValue();
    }

    public void startHalfStitching() {
        setStatus(Status.HALF_STITCHING.getValue());
    }

    /**
     * Adds one with no upper bound, so reaching maxShots is the caller's concern.
     */
    public void increaseNumberOfSavedShots() {
        savedShots++;
    }

    /**
     * Uses the stored int as an index into values(); for example status 3 gives RECORDING, while a
     * number outside 0 to 5 passed to setStatus makes this call throw
     * ArrayIndexOutOfBoundsException.
     */
    public Status status() {
        return Status.values()[this.status];
    }

    /**
     * Each value equals the constant's ordinal, which status() relies on; a new constant must take
     * the next number in declaration order.
     */
    public enum Status {
        PREVIEW(0),
        CAPTURING(1),
        HALF_STITCHING(2),
        RECORDING(3),
        PRE_RECORDING(4),
        STITCHING(5);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Any mode other than PHOTO becomes PHOTO, so even an out-of-range int set through setMode
     * returns to a valid value after one switch.
     */
    public void switchMode() {
        if (isPhotoMode())
            setVideoMode();
        else
            setPhotoMode();
    }

    private void setVideoMode() {
        mode = Mode.VIDEO.getValue();
    }

    private void setPhotoMode() {
        mode = Mode.PHOTO.getValue();
    }

    public boolean isPhotoMode() {
        return getMode() == Mode.PHOTO.getValue();
    }

    public boolean isVideoMode() {
        return getMode() == Mode.VIDEO.getValue();
    }

    /**
     * Looks the mode up by position in the same way, so only 0 and 1 are valid.
     */
    public Mode mode() {
        return Mode.values()[this.mode];
    }

    public enum Mode {
        PHOTO(0),
        VIDEO(1);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Produces a JSON snapshot of the current field values, taken when called.
     */
    public String toJsonString() {
        return GSON.instance().toJson(this);
    }
}
