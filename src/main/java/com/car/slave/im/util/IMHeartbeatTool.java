/*
 * Detects a silent connection. Each 6-byte header read through readBuffer stamps lastReadTime. A
 * daemon thread started by startListener sleeps until the silence window could have run out, then
 * calls offLine once if no read has refreshed the stamp. Every read reuses the same buffer, and
 * getHeadBuffer returns it directly, so callers must copy the bytes before the next readBuffer.
 */
package com.car.slave.im.util;

import java.io.IOException;
import java.io.InputStream;

public class IMHeartbeatTool {
    
    public interface OffLineCallback {
        public void offLine();
    }
    
    private final byte[] buffer = new byte[6];
    private final OffLineCallback callback;
    private volatile long lastReadTime;
    private Thread listener;

    public IMHeartbeatTool(OffLineCallback callback) {
        this.callback = callback;
    }
    
    public void readBuffer(InputStream is) throws IOException {
        for (int i = 0; i < buffer.length; i++) {
            int b = is.read();
            buffer[i] = (byte) b;
        }
        // Any header counts as activity, heartbeat or not, and pushes back the offline deadline.
        lastReadTime = System.currentTimeMillis();
    }
    
    public byte[] getHeadBuffer() {
        return buffer;
    }

    public boolean isHeartbeat() {
        // A header whose first three bytes are all zero is a heartbeat. The remaining three bytes
        // are not checked.
        return buffer[0] == 0x00 && buffer[1] == 0x00 && buffer[2] == 0x00;
    }

    /**
     * 开始监听：服务器定时发送心跳，连续一段时间(设置 car.im.silence，毫秒)读不到心跳或消息即视为离线，
     * 回调一次 offLine 后结束
     */
    public synchronized void startListener() {
        // Interrupts any earlier watcher before a new one is created, so a restart leaves only the
        // new thread in the listener field.
        cancelListener();
        // The silence limit in milliseconds comes from the system property car.im.silence and
        // defaults to 90000.
        final long offlineTime = Long.getLong("car.im.silence", 90 * 1000);
        // Resets the stamp so the window counts from now rather than from a read made before the
        // listener started.
        lastReadTime = System.currentTimeMillis();
        listener = new Thread("IMHeartbeat") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        long silence = System.currentTimeMillis() - lastReadTime;
                        if (silence >= offlineTime) {
                            callback.offLine();
                            return;
                        }
                        // Sleeps only the time left in the window. With a 90000 ms limit and 30000
                        // ms of silence it sleeps 60000 ms, then rechecks, because a read in
                        // between may have moved lastReadTime.
                        Thread.sleep(offlineTime - silence);
                    }
                } catch (InterruptedException e) {
                    // 已取消
                }
            }
        };
        // Daemon, so this watcher alone does not keep the process alive.
        listener.setDaemon(true);
        listener.start();
    }

    public synchronized void cancelListener() {
        if (listener != null) {
            listener.interrupt();
            listener = null;
        }
    }

}
