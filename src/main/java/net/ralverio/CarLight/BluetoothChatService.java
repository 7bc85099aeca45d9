/*
 * Runs one Bluetooth serial link at a time for CarLight. connect() cancels any earlier threads and
 * starts a ConnectThread, which on success hands its socket to connected(), where a
 * ConnectedThread takes over reading and writing. mState and the two thread fields are changed
 * only under the service's monitor. Each thread checks that it is still the current one before
 * reporting, so a late success or failure from a cancelled thread is ignored. States, the device
 * name, received bytes and toasts reach the UI only as handler messages, and write() sends nothing
 * unless the state is CONNECTED.
 */
package net.ralverio.CarLight;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial link to the light controller: connects an RFCOMM socket to the serial-port UUID, reads
 * packets on a thread of its own and writes the commands. Every state change, packet and failure
 * goes to the handler that CarLight passes in.
 */
public class BluetoothChatService {
    /**
     * Service record UUID that createRfcommSocketToServiceRecord opens the socket against.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Sent to CarLight as arg1 of MESSAGE_STATE_CHANGE. STATE_LISTEN only means idle and waiting
     * for connect(); no server socket is opened.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts a message on every call, even when the state is unchanged, which is how CarLight can
     * receive LISTEN twice in a row.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(CarLight.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any link and waits for the next connect.
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * The state message is posted after the thread starts. The thread reports its outcome under
     * this same lock, so CONNECTING still reaches the handler before any result of this attempt.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Runs on the ConnectThread while it holds the service's lock, so no connect(), start() or
     * stop() can come between its is-current check and the switch to the new ConnectedThread.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // CarLight reads the address when the CONNECTED state arrives, so the name comes first.
        Message msg = mHandler.obtainMessage(CarLight.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(CarLight.DEVICE_NAME, device.getName());
        bundle.putString(CarLight.DEVICE_ADDR, device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Closing a socket is what unblocks a thread waiting in connect() or read(). Clearing the
     * fields makes that thread's later report fail its identity check.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Writes without blocking the caller on the link's state; nothing is written unless connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void toast(String text) {
        Message msg = mHandler.obtainMessage(CarLight.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(CarLight.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * A failed connect falls to listening and then starts over, so CarLight sees LISTEN twice and
     * opens the device list.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        // A thread that connect(), start() or stop() has cancelled still gets here once its socket
        // fails. The identity check stops it from reporting a failure for a newer attempt.
        if (mConnectThread != thread) return;
        mConnectThread = null;
        setState(STATE_LISTEN);
        toast("Verbindung zum Gerät fehlgeschlagen");
        start();
    }

    /**
     * Also reached when start() or stop() closes a live link's socket; the check keeps that close
     * from showing a lost-link toast. The field is left for start() to cancel and clear.
     */
    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) return;
        toast("Verbindung zum Gerät verloren");
        start();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
                mmSocket.connect();
            } catch (IOException e) {
                // Closes a half-opened socket before reporting, so the failed attempt does not
                // leave it open.
                cancel();
                connectionFailed(this);
                return;
            }
            synchronized (BluetoothChatService.this) {
                // If another call replaced this thread while it was connecting, it returns without
                // reporting.
                if (mConnectThread != this) return;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            // Each read delivers whatever bytes have arrived, up to 1024, as one MESSAGE_READ, so
            // one controller packet may be split across messages or share one. The bytes are
            // copied because the next read reuses the buffer.
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int bytes = mmInStream.read(buffer);
                    // -1 means the stream has ended. A closed socket ends the loop through
                    // IOException instead, and both paths report the loss below.
                    if (bytes < 0) break;
                    mHandler.obtainMessage(CarLight.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectionLost(this);
        }

        /**
         * Runs on the caller's thread, not on this one. A failed write is only printed; a broken
         * link is noticed by the read loop.
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
