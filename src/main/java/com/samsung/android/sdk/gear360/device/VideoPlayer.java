/*
 * Plays a camera video file by first validating the request, then running an asynchronous chain of
 * device commands, and finally handing the file URL to a FrameStitch that renders frames onto the
 * caller's Surface. The precondition chain reads the storage card state, requires EXTERNAL, and,
 * unless the operation state is already ML, checks changeability, switches the device to ML and
 * syncs its database. Once that chain succeeds, play() fetches file details and starts stitching.
 * mCurrentState and FrameStitch.isWorking() together gate stop, pause and resume. Each of these
 * also toggles the VIDEO_PLAY item of PowerOffTimeCheck, and StateManager controllers are
 * completed or cancelled as each step ends.
 */
package com.samsung.android.sdk.gear360.device;

import android.view.Surface;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.ResponseListener.ErrorCode;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.FileDetailData;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation.CardState;
import com.samsung.android.sdk.gear360.core.state.FileControlState;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.core.stitching.common.FrameStitch;
import com.samsung.android.sdk.gear360.device.data.StitchInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class plays video files of the Gear 360 camera device.
 */
public class VideoPlayer {

    final static String TAG = "VideoPlayer";
    /**
     * Device-side error codes that play() maps to FILE_NOT_FOUND when the file detail request
     * fails, so callers get one error for a bad or missing ID.
     */
    private static final int FILE_NOT_FOUND = 891;
    private static final int FILE_SEARCH_ERROR = 501;
    private static final int NO_SUCH_OBJECT = 701;
    /**
     * Accepted file ID form: one or two digits, a literal dollar sign, then one to five digits,
     * for example "12$345" matches while "123$4" and "1$" do not.
     */
    private final static String ID_PATTERN = "[0-9]{1,2}\\$[0-9]{1,5}";

    /**
     * Player states: NONE until the first stitch starts, PLAYING after onStarted or resume, PAUSED
     * after pause, STOPPED after stop or any failure, and FINISHED when the stitcher reports the
     * end.
     */
    enum PlayingState {
        NONE,
        STOPPED,
        PLAYING,
        PAUSED,
        FINISHED
    }

    /**
     * Read and written by the public methods and by the asynchronous callbacks, so its value
     * depends on when the device and stitcher responses arrive.
     */
    PlayingState mCurrentState = PlayingState.NONE;

    final ConnectionManager mConnectionManager;
    final CommandFactory mCommandFactory;
    final StateManager mStateManager;
    /**
     * Controller returned by the PLAYING file-control request; it is completed on stop or finish
     * and cancelled if stitching fails.
     */
    StateController mStateController;
    final PowerOffTimeCheck mPowerOffTimeCheck;

    /**
     * Created once per player and reused by every play() call; stop, pause and resume all act on
     * this same instance.
     */
    FrameStitch mFrameStitch;
    /**
     * Total length reported by the stitcher's onStarted and passed back to the play() listener.
     */
    long mTotalTime = 0;

    /**
     * The collaborators are supplied by the owner; the player builds only its own FrameStitch.
     */
    protected VideoPlayer(ConnectionManager connectionManager, CommandFactory commandFactory,
            StateManager stateManager, PowerOffTimeCheck powerOffTimeCheck) {
        mConnectionManager = connectionManager;
        mCommandFactory = commandFactory;
        mStateManager = stateManager;
        mPowerOffTimeCheck = powerOffTimeCheck;
        mFrameStitch = new FrameStitch();
        mCurrentState = PlayingState.NONE;
    }

    /**
     * Requests the device to start playing the video that has the file ID.
     * This is an asynchronous operation of playing a file.
     * After you call the play() method, carefully check the result by using
     * {@link ResponseListener#onSucceed(Object)} will be called when the video file is play successfully.
     * {@link ResponseListener#onFailed(ErrorCode, String)} will be called when the video file is failed playing file.
     * If the request is successful, the total length of the video will be returned.
     *
     * @param listener A callback to notify the request result.
     * @param id The ID of the file to be played.
     * @param surface The Surface to be used to play frames of the stitched video.
     * @param isRemoveShutterFrame Option passed to the frame stitcher for files that need stitching.
     */
    public void play(final ResponseListener<Long> listener,
            final String id,
            final Surface surface,
            final boolean isRemoveShutterFrame) {
        // The synchronous checks run in order and each one returns early, so at most one onFailed
        // is reported and no command is sent for a rejected request.
        if (id == null || id.isEmpty()) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "id is null");
            }
            return;
        }

        // The ID is matched against ID_PATTERN before anything is sent to the device, so a
        // malformed ID fails without a round trip.
        if (!checkIdFormat(id)) {
            Debug.error(TAG, "request id format is invalid");
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "request id format is invalid");
            }
            return;
        }

        if (surface == null) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "surface is null ");
            }
            return;
        }

        // Only PLAYING is rejected as a duplicate; PAUSED, STOPPED, FINISHED and NONE may start a
        // new play.
        if (PlayingState.PLAYING.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_DUPLICATE, "PlayingState : PLAYING");
            }
            return;
        }

        // Playback begins only after the precondition chain (card state, operation mode, database
        // sync) reports success to this listener.
        checkPrecondition(new ResponseListener<Void>() {
            @Override
            public void onFailed(ErrorCode errorCode,
                    String errorMessage) {
                // A precondition failure leaves the player STOPPED unless it is paused, so a later
                // stop() reports REQUEST_DUPLICATE.
                if (!PlayingState.PAUSED.equals(mCurrentState)) {
                    mCurrentState = PlayingState.STOPPED;
                }
                Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                if (listener != null) {
                    // DEVICE_INTERNAL_ERROR from the precondition chain is reported to the caller
                    // as FILE_NOT_FOUND; every other code passes through unchanged.
                    if (errorCode.equals(ErrorCode.DEVICE_INTERNAL_ERROR)) {
                        listener.onFailed(ErrorCode.FILE_NOT_FOUND, errorMessage);
                    } else {
                        listener.onFailed(errorCode, errorMessage);
                    }
                }
            }

            @Override
            public void onSucceed(Void value) {
                // A one-element array lets the inner command callback assign the URL, because a
                // captured local variable must be effectively final.
                final URL[] fileUrl = new URL[1];

                // Requests the details of file id; the reply supplies the URL, the stitch flag and
                // the head value used to configure FrameStitch.
                mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.FILE_DETAIL_INFORMATION_PHONE_CAMERA, new CommandListener() {
                    @Override
                    public void onDataReceived(Object commandData) {
                        final FileDetailData fileDetailData = (FileDetailData) commandData;

                        boolean isPanorama = false;
                        String side = "";
                        try {
                            fileUrl[0] = new URL(fileDetailData.getFileUrl());
                            // The file counts as a panorama only when its stitch value equals
                            // NEED_STITCH.
                            isPanorama = StitchInformation.NEED_STITCH.getValue().equals(fileDetailData.getStitch());
                            // A head of "0" selects "Front"; a null head or any other value
                            // selects "Rear".
                            side = fileDetailData.getHead() != null && fileDetailData.getHead().equals("0") ? "Front" : "Rear";
                        } catch (MalformedURLException e) {
                            Debug.error(TAG, e.getMessage());
                            if (listener != null) {
                                listener.onFailed(ErrorCode.REQUEST_INVALID, e.toString());
                            }
                            return;
                        }
                        try {
                            // The PLAYING file-control state is requested before stitching starts;
                            // if StateManager refuses with IllegalStateException, the caller gets
                            // STATE_IMPROPER and nothing is started.
                            mStateController = mStateManager.requestFileControlState(FileControlState.PLAYING);
                        } catch (IllegalStateException e) {
                            if (listener != null) {
                                listener.onFailed(ErrorCode.STATE_IMPROPER, e.getMessage());
                            }
                            return;
                        }
                        // Shutter-frame removal is enabled only when the caller asked for it and
                        // the file is a panorama, for example true with a non-stitched file gives
                        // false.
                        mFrameStitch.setRemoveShutterFrame(isPanorama && isRemoveShutterFrame);
                        // Stitching runs asynchronously; the state change to PLAYING and the first
                        // listener success happen only in onStarted, not when start() returns.
                        mFrameStitch.start(fileUrl[0], false, surface, side, new FrameStitch.StitchListener() {
                            @Override
                            public void onStarted(long totalTime) {
                                // PLAYING is set and the VIDEO_PLAY item disabled here; pause,
                                // stop, finish and failure each undo the item setting.
                                mCurrentState = PlayingState.PLAYING;
                                mTotalTime = totalTime;
                                mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.VIDEO_PLAY, true);
                                if (listener != null) {
                                    listener.onSucceed(mTotalTime);
                                }
                            }

                            @Override
                            public void onFinished() {
                                // The same listener is called a second time on finish, with 0
                                // instead of the total length, so callers see onSucceed once for
                                // the start and once for the end.
                                mCurrentState = PlayingState.FINISHED;
                                if (mStateController != null) {
                                    mStateController.completeChangingState();
                                }
                                mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.VIDEO_PLAY, false);
                                mPowerOffTimeCheck.recordTimeUpdate();
                                if (listener != null) {
                                    listener.onSucceed(0L);
                                }
                            }

                            @Override
                            public void onFailed(Exception e) {
                                // A stitch failure reports UNKNOWN with the exception text and
                                // cancels, rather than completes, the PLAYING state change.
                                mCurrentState = PlayingState.STOPPED;
                                mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.VIDEO_PLAY, false);
                                if (listener != null) {
                                    listener.onFailed(ErrorCode.UNKNOWN, e.toString());
                                }
                                if (mStateController != null) {
                                    mStateController.cancelChangingState();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        if (!PlayingState.PAUSED.equals(mCurrentState)) {
                            mCurrentState = PlayingState.STOPPED;
                        }
                        Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                        // Example: a reply of 891, 501 or 701 is reported as FILE_NOT_FOUND naming
                        // the ID; any other code goes through ErrorCode.convertFrom with the
                        // device's message.
                        if ((errorCode == FILE_NOT_FOUND)
                                || (errorCode == FILE_SEARCH_ERROR)
                                || (errorCode == NO_SUCH_OBJECT)) {
                            Debug.error(TAG, "onError code : " + errorCode + " , message : " + id + " is invalid ID");
                            if (listener != null) {
                                listener.onFailed(ErrorCode.FILE_NOT_FOUND, id + " is invalid ID");
                            }
                        } else {
                            Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                            if (listener != null) {
                                listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                            }
                        }
                    }
                }, id));
            }
        });
    }

    /**
     * Requests the device to stop playing the video.
     *
     * @param listener A callback to notify the request result.
     * {@link ResponseListener#onSucceed(Object)} will be called if the player stops the video.
     * {@link ResponseListener#onFailed(ErrorCode, String)} will be called if it is called on FINISHED or STOPPED state or VideoPlayer does not play anything.
     */
    public void stop(ResponseListener<Void> listener) {
        // Stop checks the player state first and the stitcher second, so a FINISHED player reports
        // REQUEST_DUPLICATE even though its stitcher is no longer working.
        if (PlayingState.STOPPED.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_DUPLICATE, "PlayingState : STOPPED");
            }
            return;
        }

        if (PlayingState.FINISHED.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_DUPLICATE, "PlayingState : FINISHED");
            }
            return;
        }

        // Covers the NONE state and any state in which the stitcher has ended, for example stop()
        // on a player that never started reports REQUEST_INVALID.
        if (!mFrameStitch.isWorking()) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "Player not working!");
            }
            return;
        }

        // A user stop completes the PLAYING state change instead of cancelling it, the same as a
        // natural finish.
        if (mStateController != null) {
            mStateController.completeChangingState();
        }
        mCurrentState = PlayingState.STOPPED;
        mFrameStitch.stop();
        // Re-enables the VIDEO_PLAY item and records a time update, matching what onFinished does.
        mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.VIDEO_PLAY, false);
        mPowerOffTimeCheck.recordTimeUpdate();
        if (listener != null) {
            listener.onSucceed(null);
        }
    }

    /**
     * Requests the device to pause the playing video.
     *
     * @param listener A callback to notify the request result.
     * {@link ResponseListener#onSucceed(Object)} will be called if the player pauses the video.
     * {@link ResponseListener#onFailed(ErrorCode, String)} will be called if it is called on PAUSED state or VideoPlayer does not play anything.
     */
    public void pause(final ResponseListener<Void> listener) {

        // The stitcher must be working before the state is checked, so pause() after a finish or
        // stop reports REQUEST_INVALID.
        if (!mFrameStitch.isWorking()) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "Player not working!");
            }
            return;
        }

        if (PlayingState.PAUSED.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_DUPLICATE, "PlayingState : PAUSED");
            }
            return;
        }

        // NONE with a working stitcher occurs between FrameStitch.start() and its onStarted
        // callback; pausing in that window is refused.
        if (PlayingState.NONE.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "Player doesn't started yet");
            }
            return;
        }

        // The state changes before the stitcher is told to pause, and the VIDEO_PLAY item is
        // re-enabled with a time update while paused.
        mCurrentState = PlayingState.PAUSED;
        mFrameStitch.pause();

        mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.VIDEO_PLAY, false);
        mPowerOffTimeCheck.recordTimeUpdate();

        if (listener != null) {
            listener.onSucceed(null);
        }
    }

    /**
     * Requests the device to resume the paused video.
     *
     * @param listener A callback to notify the request result.
     * {@link ResponseListener#onSucceed(Object)} will be called if the player resumes the video.
     * {@link ResponseListener#onFailed(ErrorCode, String)} will be called if it is not called on PAUSED state or VideoPlayer does not play anything.
     */
    public void resume(final ResponseListener<Void> listener) {

        if (!mFrameStitch.isWorking()) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "Player not working!");
            }
            return;
        }

        if (PlayingState.PLAYING.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_DUPLICATE, "PlayingState : PLAYING");
            }
            return;
        }

        // Only PAUSED can be resumed; STOPPED, FINISHED or NONE with a working stitcher report
        // REQUEST_INVALID.
        if (!PlayingState.PAUSED.equals(mCurrentState)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.REQUEST_INVALID, "Player is not pause state");
            }
            return;
        }

        // Resume mirrors onStarted: it sets PLAYING and disables the VIDEO_PLAY item again, but
        // records no time update.
        mCurrentState = PlayingState.PLAYING;
        mFrameStitch.resume();

        mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.VIDEO_PLAY, true);

        if (listener != null) {
            listener.onSucceed(null);
        }
    }

    /**
     * Runs the steps play() needs before fetching file details: card state, then the
     * operation-mode check and, when needed, the change to ML with a database sync. Exactly one of
     * the callback's methods is called.
     */
    private void checkPrecondition(final ResponseListener<Void> callback) {
        getCardState(new ResponseListener<CardState>() {
            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onSucceed(CardState value) {
                // A null card state and any state other than EXTERNAL both fail with
                // STORAGE_ERROR, so playback needs an external card.
                if (value == null) {
                    if (callback != null) {
                        callback.onFailed(ErrorCode.STORAGE_ERROR, "CardState is null");
                    }
                    return;
                }
                else if (!CardState.EXTERNAL.equals(value)) {
                    if (callback != null) {
                        callback.onFailed(ErrorCode.STORAGE_ERROR, "CardState is error : " + value);
                    }
                    return;
                }

                // Defaults to HOME, so without a StateManager the mode change is always attempted.
                OperationState operationState = OperationState.HOME;

                if (mStateManager != null) {
                    Debug.debug(TAG, "getOperationState : " + mStateManager.getOperationState());
                    operationState = mStateManager.getOperationState();
                }

                // When the device is already in ML, the mode change and database sync are skipped
                // and the precondition succeeds at once.
                if (OperationState.ML.equals(operationState)) {
                    if (callback != null) {
                        callback.onSucceed(null);
                    }
                    return;
                }

                // Any other operation state goes through changeOperationMode, which reports the
                // final result to the same callback.
                changeOperationMode(callback);
            }

        });

    }

    /**
     * Sends the remaining-storage command and passes only its card state on; a null response fails
     * with RESPONSE_INVALID, while a null card state inside a valid response is passed through for
     * the caller to reject.
     */
    private void getCardState(final ResponseListener<CardState> callback) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA, new CommandListener<RemainingStorageInformation>() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Failed to getCardStatus()");
                if (callback != null) {
                    callback.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }

            @Override
            public void onDataReceived(RemainingStorageInformation remainingStorageInformation) {
                // A missing response is reported as RESPONSE_INVALID so that checkPrecondition
                // never reads a card state from a null object.
                if (remainingStorageInformation == null) {
                    Debug.error(TAG, "RemainingStorageInformation is null");
                    if (callback != null) {
                        callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID,
                                "RemainingStorageInformation is null");
                    }
                    return;
                }
                Debug.info(TAG, "Success to getCardState() " + remainingStorageInformation.getCardState());
                if (callback != null) {
                    callback.onSucceed(remainingStorageInformation.getCardState());
                }
            }
        }));
    }

    /**
     * Three commands in sequence: the changeable-status query, the operation-state request with
     * CHANGE_TO_ML, then the database sync. Each step starts only after the previous one succeeds,
     * and a failure stops the chain and is reported through ErrorCode.convertFrom.
     */
    private void changeOperationMode(final ResponseListener<Void> callback) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA, new CommandListener<Void>() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                if (callback != null) {
                    callback.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }

            @Override
            public void onDataReceived(Void data) {
                // The ML operation state is requested from StateManager only after the device
                // reports it is changeable, and it is completed or cancelled only when the later
                // steps end.
                final StateController controller = mStateManager.requestOperationState(OperationState.ML);

                // The fully qualified OperationState here is the core.data type, a different type
                // from the imported core.state.OperationState used by StateManager.
                mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.OPERATION_STATE_REQUEST_PHONE_CAMERA, new CommandListener<Void>() {
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                        if (controller != null) {
                            controller.cancelChangingState();
                        }
                        if (callback != null) {
                            callback.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                        }
                    }

                    @Override
                    public void onDataReceived(Void data) {
                        // The ML change counts as done only after the database sync succeeds; a
                        // sync failure cancels the ML state change as well.
                        updateDataBase(new CommandListener<Void>() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                if (controller != null) {
                                    controller.cancelChangingState();
                                }
                                if (callback != null) {
                                    callback.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                                }
                            }

                            @Override
                            public void onDataReceived(Void commandData) {
                                if (controller != null) {
                                    controller.completeChangingState();
                                }
                                if (callback != null) {
                                    callback.onSucceed(null);
                                }
                            }
                        });
                    }
                }, com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_ML));
            }
        }, com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_ML));
    }

    /**
     * Wraps the database-sync command in a DB_SYNCHRONIZING file-control state, completing it on
     * success and cancelling it on failure before the callback is notified.
     */
    final void updateDataBase(final CommandListener<Void> callback) {
        final StateController controller;
        try {
            controller = mStateManager.requestFileControlState(FileControlState.DB_SYNCHRONIZING);
        } catch (IllegalStateException e) {
            if (callback != null) {
                // CommandListener takes integer codes, so STATE_IMPROPER is passed as the first of
                // its values; callers such as changeOperationMode turn it back into an ErrorCode
                // with convertFrom.
                callback.onFailed(ErrorCode.STATE_IMPROPER.getValues()[0], e.getMessage());
            }
            return;
        }
        // The controller is resolved before the command is sent, so both reply paths can finish
        // the state change they started.
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.DATABASE_SYNC_REQUEST_PHONE_CAMERA, new CommandListener<Void>() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (controller != null) {
                    controller.cancelChangingState();
                }
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onDataReceived(Void commandData) {
                if (controller != null) {
                    controller.completeChangingState();
                }
                if (callback != null) {
                    callback.onDataReceived(null);
                }
            }
        }));
    }

    /**
     * matches() requires the whole ID to fit ID_PATTERN, so extra text before or after a valid ID
     * is rejected; the pattern is compiled again on each call.
     */
    private boolean checkIdFormat(String id) {
        Pattern pattern = Pattern.compile(ID_PATTERN);
        Matcher matcher = pattern.matcher(id);
        return matcher.matches();
    }

}
