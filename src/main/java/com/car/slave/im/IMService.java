/*
 * Android service that keeps one TCP connection to the IM server. onStartCommand starts a connect
 * thread when a user is logged in; that thread retries every 5 seconds until a socket opens, then
 * creates a heartbeat tool, sends the init message and starts a read thread and a write thread on
 * the same socket. connectState, changed only under the service lock, keeps a connect attempt from
 * starting while another is in progress or connected. A reader failure or a heartbeat offLine
 * callback moves the state to OFFLINE and starts a new connect thread, until onDestroy clears
 * isRunning.
 */
package com.car.slave.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.car.slave.application.Constant;
import com.car.slave.im.util.IMHeartbeatTool;
import com.car.slave.im.util.IMTool;
import com.car.slave.im.util.InterruptThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 客户端IM服务
 */
public class IMService extends Service implements IMHeartbeatTool.OffLineCallback {

    /**
     * Set false by onDestroy; both the connect loop and offLine stop reconnecting once it is
     * false.
     */
    private boolean isRunning;

    private Socket socket;
    private IMHeartbeatTool heartbeatTool;

    /**
     * Starts as null, which startConnectThread treats like OFFLINE.
     */
    private ConnectState connectState;

    private enum ConnectState {
        CONNECTING, CONNECTED, OFFLINE
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        IMTool.print("IMService  ----->  onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IMTool.print("IMService  ----->  onStartCommand");
        // With no logged-in user no connection is made; START_STICKY asks the system to recreate
        // the service if it is killed.
        if (IMClient.shareInstance().haveLogined(getBaseContext())) startConnectThread();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMTool.print("IMService  ----->  onDestroy");
        isRunning = false;
        // Closing the socket first makes blocked reads and writes fail, so the threads leave their
        // loops.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InterruptThread.stopThreads(connectThread, readThread, writeThread);
        if (heartbeatTool != null) heartbeatTool.cancelListener();
    }

    @Override
    public synchronized void offLine() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        if (isRunning && connectState != ConnectState.OFFLINE) {
            connectState = ConnectState.OFFLINE;
            if (heartbeatTool != null) heartbeatTool.cancelListener();
            IMTool.print("------------------->   离线  " + Thread.currentThread().getName());
            startConnectThread();
        }
    }

    /* 开启Tcp连接线程*/
    private ConnectThread connectThread;

    private synchronized void startConnectThread() {
        // Only a null or OFFLINE state starts a new attempt; earlier connect, read and write
        // threads are stopped first so none of them keep using an old socket.
        if (connectState != ConnectState.CONNECTING && connectState != ConnectState.CONNECTED) {
            connectState = ConnectState.CONNECTING;
            InterruptThread.stopThreads(connectThread, readThread, writeThread);
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    /*启动读写线程*/
    private synchronized void startReadWriteThread(final Socket socket) {
        // Stops any previous reader and writer so only one pair ever works on the current socket.
        InterruptThread.stopThreads(readThread, writeThread);
        readThread = new ReadThread(socket);
        writeThread = new WriteThread(socket);
        readThread.start();
        writeThread.start();
    }

    private class ConnectThread extends InterruptThread {

        public ConnectThread() {
        }

        @Override
        public void run() {
            // Each pass tries one connection; success leaves the loop through the break below,
            // failure sleeps and tries again.
            while (isRunning && !isStop()) {
                try {
                    IMTool.print("启动IM服务");
                    // A socket left from an earlier connection is closed before the new one is
                    // opened.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (heartbeatTool != null) heartbeatTool.cancelListener();
                    socket = new Socket(Constant.im(), Constant.imPort());
                    // A timeout of 0 means reads block without limit, so noticing a silent dead
                    // link is left to heartbeatTool, which is given this service as its
                    // OffLineCallback.
                    socket.setSoTimeout(0);
                    socket.setReceiveBufferSize(8196);
                    socket.setSendBufferSize(8196);
                    socket.setTcpNoDelay(true);
                    if (socket.isConnected()) {
                        // heartbeatTool must be assigned before startReadWriteThread, because the
                        // reader uses this field on every frame.
                        heartbeatTool = new IMHeartbeatTool(IMService.this);
                        heartbeatTool.startListener();
                        connectState = ConnectState.CONNECTED;
                        IMTool.print("连接服务器成功" + Thread.currentThread().getName());
                        IMClient.shareInstance().sendInitMessage(getBaseContext());
                        startReadWriteThread(socket);
                    }
                    // Leaves the loop after the first attempt that does not throw, even if
                    // isConnected was false.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    IMTool.print("ConnectThread异常   Exception" + e);
                }
                // 连接失败后等待重试
                try {
                    // Waits 5 seconds between failed attempts.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*IM写入内容线程*/
    private WriteThread writeThread;

    private class WriteThread extends InterruptThread {

        private final Socket socket;

        public WriteThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            OutputStream os = null;
            try {
                // Any exception ends this thread; reconnecting is left to the reader, which
                // notices the dead socket.
                while (!isStop() && socket.isConnected() && !socket.isClosed()) {
                    if (os == null) os = socket.getOutputStream();
                    IMProcessMessage.processSendMessage(getBaseContext(), os);
                }
            } catch (Exception e) {
                e.printStackTrace();
                IMTool.print("WriteThread   Exception" + e);
            } finally {
                // Closing a socket's output stream also closes the socket, so a writer failure
                // makes the reader fail and start the reconnect.
                IMTool.closeStream(os);
            }
        }
    }

    /*读取内容线程*/
    private ReadThread readThread;

    private class ReadThread extends InterruptThread {

        private final Socket socket;

        public ReadThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            InputStream is = null;
            try {
                while (!isStop() && socket.isConnected() && !socket.isClosed()) {
                    if (is == null) is = socket.getInputStream();
                    // readBuffer reads the next header; heartbeat frames end there, and any other
                    // frame is passed on with its header so processReadMessage can read the
                    // payload.
                    heartbeatTool.readBuffer(is);
                    if (!heartbeatTool.isHeartbeat()) {
                        IMProcessMessage.processReadMessage(getBaseContext(), heartbeatTool.getHeadBuffer(), is);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                IMTool.print("ReadThread   Exception" + e);
                // 已被重连停止的旧线程不再触发离线
                if (!isStop()) {
                    // The writer is stopped before offLine so it does not keep using the broken
                    // socket while a new connection is made.
                    InterruptThread.stopThreads(writeThread);
                    offLine();
                }
            } finally {
                // Closing the input stream also closes the socket.
                IMTool.closeStream(is);
            }
        }
    }

}
