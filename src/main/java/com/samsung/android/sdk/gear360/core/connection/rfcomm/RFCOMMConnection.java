/*
 * Opens a Bluetooth RFCOMM socket to a bonded device by MAC address. It wraps the socket, together
 * with a request handler thread and a response handler thread, in an RFCOMMConnectionImpl that is
 * handed to the caller's listener. connect runs synchronously: it checks the adapter and bond
 * state, starts fresh handler threads, and tries the socket up to five times. disconnect asks the
 * implementation to close, then closes the socket and stops the threads. releaseSocketAndThreads
 * is the shared cleanup for the failure paths, and the socket, threads and handlers are replaced
 * on each connect.
 */
package com.samsung.android.sdk.gear360.core.connection.rfcomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.android.sdk.gear360.util.Debug;

import java.io.IOException;
import java.util.UUID;

public class RFCOMMConnection {

    private final String LOG_TAG = RFCOMMConnection.class.getSimpleName();
    /**
     * Service record UUID looked up on the remote device; every socket, including each retry, is
     * created for it.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("8fdbb102-71cc-11e7-8cf7-a6006ad3dba0");

    private BluetoothSocket mSocket;

    private RFCOMMConnectionImpl mConnectionImpl;

    private HandlerThread mRequestThread;
    private HandlerThread mResponseThread;

    private Handler mRequestHandler;
    private Handler mResponseHandler;

    /**
     * Blocks the calling thread, because BluetoothSocket.connect blocks and each failed attempt
     * sleeps 500 ms. listener is called on every path except a null socket, with no null check,
     * and early failures report -1 with a message.
     */
    public final void connect(final String mac, final RFCOMMConnectionResult.ConnectListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onFail(-1, "Adapter is off");
            return;
        }
        // Only devices that are already bonded are accepted; pairing is never started here.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            listener.onFail(-1, "Device is not paired.");
            return;
        }

        try {
            mSocket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
        } catch (IOException e) {
            Debug.error(LOG_TAG, e.getMessage(), e);
            listener.onFail(-1, e.toString());
            return;
        }
        if (mSocket == null) {
            return;
        }

        // Threads from an earlier connect are stopped before new ones replace them, and the random
        // suffix keeps the thread names distinct.
        if (mRequestThread != null) {
            mRequestThread.quitSafely();
        }
        mRequestThread = new HandlerThread("RFCOMM Request" + UUID.randomUUID().toString());
        mRequestThread.start();

        if (mResponseThread != null) {
            mResponseThread.quitSafely();
        }
        mResponseThread = new HandlerThread("RFCOMM Response" + UUID.randomUUID().toString());
        mResponseThread.start();

        mRequestHandler = new Handler(mRequestThread.getLooper());
        mResponseHandler = new Handler(mResponseThread.getLooper());

        // An ongoing discovery is cancelled because it slows down RFCOMM connection attempts.
        adapter.cancelDiscovery();

        // Up to five attempts, 500 ms apart
        int retryCount = 0;
        while (true) {
            // Example: attempts 1 to 4 fail, and each is followed by a close, a 500 ms sleep and a
            // new socket. If attempt 5 also fails, its IOException is reported after at most 2000
            // ms of sleeping.
            retryCount++;
            try {
                mSocket.connect();
                break;
            } catch (IOException e) {
                Debug.error(LOG_TAG, e.getMessage(), e);
                try {
                    // A closed BluetoothSocket cannot be reopened, which is why a fresh socket is
                    // created further down.
                    mSocket.close();
                } catch (IOException closeException) {
                    Debug.error(LOG_TAG, e.getMessage(), e);
                }
                if (retryCount >= 5) {
                    releaseSocketAndThreads();
                    listener.onFail(-1, e.toString());
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                    // An interruption restores the interrupt flag and ends the attempts with a
                    // failure instead of retrying.
                    Thread.currentThread().interrupt();
                    releaseSocketAndThreads();
                    listener.onFail(-1, interruptedException.toString());
                    return;
                }
                try {
                    // If this creation throws, mSocket still holds the closed socket, so the next
                    // attempt fails and counts toward the limit of five.
                    mSocket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                } catch (IOException createException) {
                    Debug.error(LOG_TAG, createException.getMessage(), createException);
                }
                Debug.debug(LOG_TAG, "Retry - " + retryCount);
            }
        }

        try {
            // The implementation receives the connected socket, the address and both handlers. If
            // its constructor throws, everything started above is released and the generic failure
            // below is reported.
            mConnectionImpl = new RFCOMMConnectionImpl(mSocket, mac, mRequestHandler, mResponseHandler);
        } catch (IOException e) {
            Debug.error(LOG_TAG, e.getMessage(), e);
            mConnectionImpl = null;
            releaseSocketAndThreads();
        }

        if (mConnectionImpl == null) {
            listener.onFail(-1, "Fail to create connection.");
            return;
        }
        listener.onSuccess(mConnectionImpl);
    }

    /**
     * Does nothing, and never calls listener, when no connection is open. mConnectionImpl is
     * cleared right after closeConnection is requested, so a second call made before the close
     * finishes is also a no-op.
     */
    public final void disconnect(final RFCOMMConnectionResult.DisconnectListener listener) {
        if (mConnectionImpl != null) {
            mConnectionImpl.closeConnection(new RFCOMMConnectionResult.DisconnectListener() {
                private RFCOMMConnectionResult.DisconnectListener nextListener = listener;

                @Override
                public void onSuccess() {
                    // The socket is closed only if it is still connected. The listener hears
                    // success or the close error before the handler queues are cleared and the
                    // threads are stopped.
                    if (mSocket != null && mSocket.isConnected()) {
                        try {
                            mSocket.close();
                            mSocket = null;
                            if (nextListener != null) {
                                nextListener.onSuccess();
                            }

                        } catch (IOException e) {
                            Debug.error(LOG_TAG, e.getMessage(), e);
                            if (nextListener != null) {
                                nextListener.onFail(-1, e.toString());
                            }
                        }
                    } else {
                        if (nextListener != null) {
                            nextListener.onSuccess();
                        }
                    }
                    // Pending callbacks are removed before quitting, so nothing still queued runs
                    // once the threads wind down.
                    if (mRequestHandler != null) {
                        mRequestHandler.removeCallbacksAndMessages(null);
                        mRequestHandler = null;
                    }
                    if (mResponseHandler != null) {
                        mResponseHandler.removeCallbacksAndMessages(null);
                        mResponseHandler = null;
                    }

                    if (mRequestThread != null) {
                        mRequestThread.quitSafely();
                        mRequestThread = null;
                    }
                    if (mResponseThread != null) {
                        mResponseThread.quitSafely();
                        mResponseThread = null;
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // A failed close still tears down the socket, handlers and threads before the
                    // error is forwarded.
                    releaseSocketAndThreads();
                    if (nextListener != null) {
                        nextListener.onFail(errorCode, errorMessage);
                    }
                }
            });
            mConnectionImpl = null;
        }
    }

    /**
     * Each resource is released only if present and is then nulled, so repeated calls are
     * harmless. Handlers are dropped without clearing their queues; quitSafely lets messages that
     * are already due run and discards later ones.
     */
    private void releaseSocketAndThreads() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Debug.error(LOG_TAG, e.getMessage(), e);
            }
            mSocket = null;
        }
        mRequestHandler = null;
        mResponseHandler = null;
        if (mRequestThread != null) {
            mRequestThread.quitSafely();
            mRequestThread = null;
        }
        if (mResponseThread != null) {
            mResponseThread.quitSafely();
            mResponseThread = null;
        }
    }


}
