package com.samsung.android.sdk.gear360.core.command;

import java.lang.reflect.Type;

/**
 * The Class AbstractCommand.
 */
public abstract class AbstractCommand implements Command {

    /**
     * The command id.
     */
    protected CommandId mCommandId;

    /**
     * The response data.
     */
    protected Object mResponseData;

    /**
     * Response command id.
     */
    protected CommandId mResponseCommandId;

    /**
     * The result code.
     */
    protected int mResultCode;

    /**
     * If command result is success.
     */
    protected boolean mIsSuccess;

    /**
     * Instantiates a new abstract command.
     *
     * @param commandId CommandId
     * @param responseData response Data
     */
    public AbstractCommand(CommandId commandId, Object responseData) {
        this.mCommandId = commandId;
        this.mResponseData = responseData;
    }

    /**
     * Instantiates a new abstract command.
     *
     * @param commandId CommandId
     */
    public AbstractCommand(CommandId commandId) {
        // With this constructor mResponseData stays null. mResultCode starts at 0, mIsSuccess at
        // false, and mResponseCommandId at null until a subclass or setResultCode assigns them.
        this.mCommandId = commandId;
    }

    /**
     * Sets the result code.
     *
     * @param resultCode result code
     */
    public final void setResultCode(final int resultCode) {
        this.mResultCode = resultCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.android.sdk.gear360.core.command.Command#getCommandType()
     */
    @Override
    public Type getCommandType() {
        // Returns the runtime subclass. Two commands therefore report the same type only when they
        // are the same concrete class, even if their CommandIds differ.
        return this.getClass();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.android.sdk.gear360.core.command.Command#getResponseCommandId()
     */
    @Override
    public CommandId getResponseCommandId() {
        // Nothing in this class assigns it, so it stays null unless a subclass sets it.
        return this.mResponseCommandId;
    }
    
    @Override
    public CommandId getCommandId() {
        return mCommandId;
    }
}
