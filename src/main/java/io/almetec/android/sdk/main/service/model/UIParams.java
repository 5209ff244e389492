/*
 * Holds a second shared set of UI flags and settings, fetched with newInstance() and reset with
 * renewInstance(). Capturing, recording, preRecording, interrupted and bleConnected are
 * independent booleans, so starting one never clears another. Mode and type are ints taken from
 * the nested enums, and the switch methods flip them arithmetically between their two values.
 * toJsonString() serializes the current state through the GSON helper.
 */
package io.almetec.android.sdk.main.service.model;

import io.almetec.android.sdk.main.service.gson.GSON;

public class UIParams {


    boolean capturing = false;

    boolean recording = false;

    boolean preRecording = false;

    boolean interrupted = false;

    boolean bleConnected = false;

    boolean vertical = false;

    int maxShots = 18;

    int currentShot = 0;

    /**
     * Starts as HANDHELD (0), the other valid value being ROTATOR (1).
     */
    int mode = Mode.HANDHELD.getValue();

    int type = Type.PHOTO.getValue();

    int lensType;

    /**
     * Private shared object, created lazily by newInstance() and replaced by renewInstance().
     */
    private static UIParams instance;

    public void setBleConnected(boolean bleConnected) {
        this.bleConnected = bleConnected;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public void setCurrentShot(int currentShot) {
        this.currentShot = currentShot;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setLensType(int lensType) {
        this.lensType = lensType;
    }

    public void setMaxShots(int maxShots) {
        this.maxShots = maxShots;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPreRecording(boolean preRecording) {
        this.preRecording = preRecording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPreRecording() {
        return preRecording;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isBleConnected() {
        return bleConnected;
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getMaxShots() {
        return maxShots;
    }

    public int getCurrentShot() {
        return currentShot;
    }

    public int getLensType() {
        return lensType;
    }

    public int getMode() {
        return mode;
    }

    public int getType() {
        return type;
    }

    /**
     * Discards the shared object so every field returns to its default; references obtained
     * earlier still point to the old object.
     */
    public static void renewInstance() {
        instance = new UIParams();
    }

    /**
     * Creates the object only on the first call, so later calls return the same object until
     * renewInstance() runs.
     */
    public static UIParams newInstance() {
        if (null == instance) instance = new UIParams();
        return instance;
    }

    /**
     * Sets only the capturing flag; recording and preRecording keep their values.
     */
    public void startCapturing() {
        setCapturing(true);
    }

    public void stopCapturing() {
        setCapturing(false);
    }

    public void startRecording() {
        setRecording(true);
    }

    public void stopRecording() {
        setRecording(false);
    }

    public boolean isHandheldMode() {
        return getMode() == Mode.HANDHELD.getValue();
    }

    public boolean isRotatorMode() {
        return getMode() == Mode.ROTATOR.getValue();
    }

    public boolean isPhotoType() {
        return getType() == Type.PHOTO.getValue();
    }

    public boolean isVideoType() {
        return getType() == Type.VIDEO.getValue();
    }

    public void setRotatorMode() {
        setMode(Mode.ROTATOR.getValue());
    }

    public void setHandheldMode() {
        setMode(Mode.HANDHELD.getValue());
    }

    /**
     * Computes PHOTO + VIDEO minus the current type, which is 0 + 1 - type: 0 becomes 1 and 1
     * becomes 0, while any other value does not map onto either, for example 5 gives -4.
     */
    public void switchType() {
        setType(Type.PHOTO.getValue() + Type.VIDEO.getValue() - getType());
    }

    /**
     * Uses the same sum trick with HANDHELD (0) and ROTATOR (1), so the result is valid only when
     * mode already holds one of them.
     */
    public void switchMode() {
        setMode(Mode.HANDHELD.getValue() + Mode.ROTATOR.getValue() - getMode());
    }

    public enum Mode {
        HANDHELD(0),
        ROTATOR(1);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Type {
        PHOTO(0),
        VIDEO(1);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String toJsonString() {
        return GSON.instance().toJson(this);
    }
}
