package com.car.slave.im.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only the first three of the six header bytes decide whether a frame is a heartbeat.
 */
public class IMHeartbeatTool {
    
    public interface OffLineCallback {
        public void offLine();
    }
    
    private final byte[] buffer = new byte[6];

    public IMHeartbeatTool(OffLineCallback callback) {
    }
    
    /**
     * Blocks until all six bytes are read. At end of stream read() gives -1, which is stored as
     * 0xFF.
     */
    public void readBuffer(InputStream is) throws IOException {
        for (int i = 0; i < buffer.length; i++) {
            int b = is.read();
            buffer[i] = (byte) b;
        }
    }
    
    public byte[] getHeadBuffer() {
        return buffer;
    }

    public boolean isHeartbeat() {
        return buffer[0] == 0x00 && buffer[1] == 0x00 && buffer[2] == 0x00;
    }

    public void startListener() {

    }

    public void cancelListener() {

    }

}
