/*
 * Frames messages over an already-connected Bluetooth RFCOMM socket and hands incoming and
 * outgoing frames between the socket and listener callbacks. The constructor starts a reader
 * thread that assembles each frame, checks it with processReceive and posts results to the
 * response handler. Outgoing frames are built by processSend and written on the request handler. A
 * frame is a header byte, a message id, a status flag, a little-endian payload length, the payload
 * and a little-endian CRC32 of everything before it. When the reader stops, it tears down the
 * socket, notifies the interceptor and then the listener, and finishes any pending closeConnection
 * request.
 */
package com.samsung.android.sdk.gear360.core.connection.rfcomm;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.samsung.android.sdk.gear360.core.connection.info.InformationDevice;
import com.samsung.android.sdk.gear360.core.connection.info.InformationWifiDirect;
import com.samsung.android.sdk.gear360.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * The RFCOMMConnectionImpl class is implementation of {@link RFCOMMConnectionInterface}
 *
 * @hide
 */
@SuppressWarnings("unused")
class RFCOMMConnectionImpl implements RFCOMMConnectionInterface {
    final static String TAG = RFCOMMConnectionImpl.class.getSimpleName();

    /**
     * Error code given to the disconnect listener's onFail when closeConnection finds the
     * connection already closed.
     */
    private final static int ERROR_NETWORK = 503;

    /**
     * Receives callbacks unless the interceptor returns true for the same event.
     */
    Listener mListener;

    /**
     * Consulted before mListener for every event; returning true suppresses the matching mListener
     * call.
     */
    ListenerInterceptor mListenerInterceptor;

    private InformationWifiDirect mWifiDirectInformation;
    private InformationDevice mDeviceInformation;

    private String mAddress;

    /**
     * Set when the reader starts and cleared when it stops; closeConnection checks it to decide
     * between failing at once and closing the streams.
     */
    private boolean misConnectionOpened;

    private BluetoothSocket mSocket;
    private DataInputStream mInputStream;
    OutputStream mOutputStream;

    /**
     * Thread on which outgoing frames are written to mOutputStream; cleared by the reader's
     * teardown, after which processSend sends nothing.
     */
    private Handler mRequestHandler;
    /**
     * Thread on which listener and interceptor callbacks run; cleared at teardown, so later events
     * are dropped rather than posted.
     */
    Handler mResponseHandler;

    /**
     * Stored by closeConnection and told of success by the reader thread once teardown has
     * finished.
     */
    private RFCOMMConnectionResult.DisconnectListener mDisconnectListener;

    RFCOMMConnectionImpl(BluetoothSocket socket,
                         String address,
                         Handler listenerHandler,
                         Handler responseHandler) throws IOException {

        mSocket = socket;
        mAddress = address;

        // With a null socket no handlers or streams are set and no reader starts, so send does
        // nothing and closeConnection reports failure.
        if (mSocket == null) {

            return;
        }

        mRequestHandler = listenerHandler;
        mResponseHandler = responseHandler;

        mInputStream = new DataInputStream(mSocket.getInputStream());
        mOutputStream = mSocket.getOutputStream();
        final DataInputStream input = mInputStream;

        misConnectionOpened = true;

        // Reader loop: assembles one whole frame per pass into stream, then hands it to
        // processReceive; it runs until the stream ends, fails or yields a negative length.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                misConnectionOpened = true;

                while (misConnectionOpened) {
                    try {
                        // Header byte, message id and status flag, read one at a time; each
                        // readByte throws at end of stream, which ends the loop.
                        stream.write(input.readByte());
                        stream.write(input.readByte());
                        stream.write(input.readByte());

                        byte[] size = new byte[4];
                        input.readFully(size);
                        stream.write(size);

                        // Little-endian length, for example bytes 10 00 00 00 give 16 payload
                        // bytes; the raw four bytes are also kept in stream for the CRC check.
                        int length = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();

                        if (length < 0) {
                            break;
                        }

                        // Copies exactly length payload bytes into stream; false means the stream
                        // ended mid-payload, which stops the reader.
                        if (!readMessage(input, stream, length)) {
                            break;
                        }

                        // Trailing CRC32, kept in stream so processReceive can split it off as the
                        // last four bytes.
                        byte[] check = new byte[4];
                        input.readFully(check);
                        stream.write(check);

                    } catch (IOException e) {
                        Debug.error(TAG, "Stream closed - " + e.getMessage());
                        break;
                    }

                    try {
                        stream.flush();
                    } catch (IOException e) {
                        Debug.error(TAG, e.getMessage(), e);
                    }

                    final byte[] data = stream.toByteArray();
                    try {
                        // Waits 100 ms after each frame before dispatching it.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // A failure while handling one frame is only logged; the loop goes on to
                        // the next frame.
                        processReceive(data);
                    } catch (IOException e) {
                        Debug.error(TAG, e.getMessage(), e);
                    }

                    // Empties the buffer so the next frame starts at index 0, where processReceive
                    // expects the header.
                    stream.reset();
                }

                // Teardown after the loop: handlers are cleared first so no further callbacks or
                // writes are posted, then the socket and streams are released.
                misConnectionOpened = false;

                // Release handlers
                mResponseHandler = null;
                mRequestHandler = null;

                try {
                    mSocket.close();
                } catch (IOException e) {
                    Debug.error(TAG, e.getMessage(), e);
                }
                mSocket = null;

                mInputStream = null;
                mOutputStream = null;

                // Disconnect is reported on the reader thread itself, not through the response
                // handler, interceptor first.
                boolean skipListener = false;
                if (mListenerInterceptor != null) {
                    skipListener = mListenerInterceptor.onDisconnected(RFCOMMConnectionImpl.this);
                }

                if (!skipListener && mListener != null) {
                    mListener.onDisconnected(RFCOMMConnectionImpl.this);
                }
                mListenerInterceptor = null;

                mListener = null;

                // Set only when closeConnection was called while open, so a remote-side disconnect
                // reaches just the listeners above.
                if (mDisconnectListener != null) {

                    mDisconnectListener.onSuccess();
                    mDisconnectListener = null;
                }
            }
        }).start();
    }

    /**
     * Reads length bytes in chunks of at most 8192, since one read may return fewer than asked;
     * for length 20000 that is at least three reads. A length of 0 skips the loop and returns
     * true.
     */
    private static boolean readMessage(DataInputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
            // End of stream before the payload is complete; returning false makes the caller stop
            // reading.
            if (read < 0) {
                return false;
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return true;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    /**
     * Any IOException while building the frame is reported as onError with code -1 on the response
     * handler; write failures are reported from inside processSend.
     */
    @Override
    public void send(final byte messageId, final byte[] data) {
        try {
            processSend(messageId, data);
        } catch (IOException e) {
            Debug.error(TAG, e.getMessage(), e);
            if (mResponseHandler != null) {
                mResponseHandler.post(new SafeRunnable() {
                    @Override
                    void execute() {
                        boolean skipListener = false;
                        if (mListenerInterceptor != null) {
                            skipListener = mListenerInterceptor.onError(RFCOMMConnectionImpl.this, messageId, -1, e.getMessage());
                        }
                        if (!skipListener && mListener != null) {
                            mListener.onError(RFCOMMConnectionImpl.this, messageId, -1, e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void setListenerInterceptor(ListenerInterceptor listenerInterceptor) {
        this.mListenerInterceptor = listenerInterceptor;
    }

    @Override
    public InformationWifiDirect getWiFiInformation() {

        return mWifiDirectInformation;
    }

    public void setRemoteInformation(InformationWifiDirect information) {
        this.mWifiDirectInformation = information;
    }

    @Override
    public InformationDevice getDeviceInformation() {
        return mDeviceInformation;
    }

    public void setDeviceInformation(InformationDevice deviceInformation) {
        this.mDeviceInformation = deviceInformation;
    }

    /**
     * The processSend method sends data to remote device through the instance of connection.
     *
     * @param messageId The message id
     * @param data      Data to send
     */
    private void processSend(final byte messageId, final byte[] data) throws IOException {
        // No request handler means the socket was null or the connection has been torn down; the
        // message is dropped without an error callback.
        if (mRequestHandler == null) {
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Outgoing frames carry header 0x01 and status 0x00; processReceive drops incoming frames
        // whose header is 0x00.
        stream.write(0x01);
        stream.write(messageId);
        stream.write(0x00);

        try {
            // For id 5 and a 3-byte payload the frame so far is 01 05 00 03 00 00 00 plus the
            // payload, 10 bytes; the CRC makes 14.
            stream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
            stream.write(data);
        } catch (IOException e) {
            Debug.error(TAG, e.getMessage(), e);
        }

        // The CRC covers header, id, flag, length and payload; its low 32 bits are appended
        // little-endian, matching the check in processReceive.
        CRC32 crc32 = new CRC32();
        byte[] source = stream.toByteArray();
        crc32.update(source, 0, source.length);

        stream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc32.getValue()).array());

        stream.flush();
        final byte[] frame = stream.toByteArray();

        // The write runs later on the request handler, so mOutputStream is checked there because
        // teardown may have cleared it in between.
        mRequestHandler.post(new SafeRunnable() {
            @Override
            void execute() {
                if (mOutputStream != null) {
                    try {
                        Debug.debug(TAG, "send - " + Arrays.toString(frame));
                        mOutputStream.write(frame);
                    } catch (final IOException e) {

                        Debug.error(TAG, e.getMessage(), e);
                        if (mResponseHandler != null) {
                            mResponseHandler.post(new SafeRunnable() {
                                @Override
                                void execute() {
                                    boolean skipListener = false;
                                    if (mListenerInterceptor != null) {
                                        skipListener = mListenerInterceptor.onError(RFCOMMConnectionImpl.this, messageId, -1, e.getMessage());
                                    }
                                    if (!skipListener && mListener != null) {
                                        mListener.onError(RFCOMMConnectionImpl.this, messageId, -1, e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * The processReceive method triggers the onReceived() callback method of the listener.
     *
     * @param data the data to be received
     * @hide
     */
    private void processReceive(final byte[] data) throws IOException {

        Debug.debug(TAG, "receive - " + Arrays.toString(data));

        // Frames with header 0x00 are ignored without any callback or reply.
        byte header = data[0];

        if (header == 0x00) {

            return;
        }

        final byte messageId = data[1];

        // Status 0x01 means the remote device rejected a frame from this side; it is reported as
        // ERROR_REMOTE_RECEIVE_BROKEN_DATA without checking this frame's CRC.
        if (data[2] == 0x01) {
            if (mResponseHandler != null) {
                mResponseHandler.post(new SafeRunnable() {
                    @Override
                    void execute() {
                        boolean skipListener = false;
                        if (mListenerInterceptor != null) {
                            skipListener = mListenerInterceptor.onError(RFCOMMConnectionImpl.this, messageId,
                                    ERROR_REMOTE_RECEIVE_BROKEN_DATA, "Remote device received incorrect data!");
                        }
                        if (!skipListener && mListener != null) {
                            mListener.onError(RFCOMMConnectionImpl.this, messageId,
                                    ERROR_REMOTE_RECEIVE_BROKEN_DATA, "Remote device received incorrect data!");
                        }
                    }
                });
            }

            return;
        }

        ByteBuffer.wrap(data, 3, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();

        // Payload lies between the 7-byte prefix and the 4-byte CRC; for a 14-byte frame that is
        // bytes 7 to 9.
        final byte[] receivedData = Arrays.copyOfRange(data, 7, data.length - 4);
        byte[] check = Arrays.copyOfRange(data, data.length - 4, data.length);

        CRC32 crc32 = new CRC32();

        crc32.update(Arrays.copyOfRange(data, 0, data.length - 4));

        // Both sides are compared as signed ints, so the (int) cast on the computed value keeps
        // CRCs at or above 2^31 equal.
        if (ByteBuffer.wrap(check).order(ByteOrder.LITTLE_ENDIAN).getInt() == (int) crc32.getValue()) {
            if (mResponseHandler != null) {
                mResponseHandler.post(new SafeRunnable() {
                    @Override
                    void execute() {
                        boolean skipListener = false;
                        if (mListenerInterceptor != null) {
                            skipListener = mListenerInterceptor.onReceived(RFCOMMConnectionImpl.this, messageId, receivedData);
                        }
                        if (!skipListener && mListener != null) {
                            mListener.onReceived(RFCOMMConnectionImpl.this, messageId, receivedData);
                        }
                    }
                });
            }
        } else {
            // On a CRC mismatch nothing reaches the listener; instead an 11-byte reply echoing
            // header and id, with status 0x01, zero length and its own CRC, is sent back.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(header);
            stream.write(messageId);
            stream.write(0x01);
            stream.write(new byte[4]);

            CRC32 crc = new CRC32();
            byte[] source = stream.toByteArray();
            crc.update(source, 0, source.length);

            stream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue()).array());

            stream.flush();
            final byte[] reply = stream.toByteArray();

            mRequestHandler.post(new SafeRunnable() {
                @Override
                void execute() {
                    if (mOutputStream != null) {
                        try {
                            Debug.debug(TAG, "send - " + Arrays.toString(reply));
                            mOutputStream.write(reply);
                        } catch (final IOException e) {
                            Debug.error(TAG, e.getMessage(), e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Close Bluetooth connection.
     */

    public void closeConnection(final RFCOMMConnectionResult.DisconnectListener listener) {

        // Covers a null socket and a reader that has already stopped; the caller gets onFail with
        // ERROR_NETWORK instead of a success.
        if (!misConnectionOpened) {
            if (listener != null) {

                listener.onFail(ERROR_NETWORK, "Connection closed");
            }

            return;
        }

        // Stored before closing so the reader thread finds it when its teardown runs.
        mDisconnectListener = listener;

        // Closing the input stream ends the reader's pending read, and the reader thread then runs
        // the teardown that calls the stored listener's onSuccess.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mInputStream = null;
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutputStream = null;
        }
    }
}
