/*
 * Helpers for the IM layer: framing a string payload behind a 6-byte header, converting 2-byte
 * big-endian values, closing streams quietly, handing image and voice uploads to QiuniuUtil and
 * UploadVoice, and a once-per-day flag kept in the default shared preferences.
 */
package com.car.slave.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.car.slave.application.CzlApplication;
import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.util.CommonUtil;

import java.io.Closeable;
import java.io.IOException;

public class IMTool {

    public static void print(String message) {
        if (CzlApplication.debug) {
            System.out.println(message);
        }
    }

    public static byte[] getIoBuffer(int code, String content) {
        byte[] buf = content.getBytes();
        // Header layout: bytes 0-1 hold the total length including the header, and bytes 2-3 and
        // 4-5 both hold the code. Content "ab" with code 3 gives 00 08 00 03 00 03 61 62. Payload
        // bytes use the platform default charset.
        int len = buf.length+6;
        byte[] conBuffer = new byte[len];
        System.arraycopy(IMTool.intToBuffer(len), 0, conBuffer, 0, 2);
        System.arraycopy(IMTool.intToBuffer(code), 0, conBuffer, 2, 2);
        System.arraycopy(IMTool.intToBuffer(code), 0, conBuffer, 4, 2);
        System.arraycopy(buf, 0, conBuffer, 6, buf.length);
        return conBuffer;
    }

    /**
     * Reads b[0] and b[1] as unsigned bytes, high byte first, then casts to short, so sums above
     * 32767 come back negative. {0x01,0x02} gives 258, and {0xFF,0xFF} gives 65535, which becomes
     * -1.
     */
    public static int bufferToInt(byte[] b) {
        int s = 0;
        if (b[0] >= 0)
            s = s + b[0];
        else
            s = s + 256 + b[0];
        s = s * 256;
        if (b[1] >= 0)
            s = s + b[1];
        else
            s = s + 256 + b[1];
        return (short) s;
    }

    /**
     * Keeps only the low 16 bits, high byte first, so 70000 (0x11170) is written as 0x1170, which
     * is 4464.
     */
    public static byte[] intToBuffer(int i) {
        byte[] buf = new byte[2];
        buf[1] = (byte) (i & 0xFF);
        buf[0] = (byte) ((i >> 8) & 0xFF);
        return buf;
    }

    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close failures are only logged and never rethrown.
                e.printStackTrace();
            }
        }
    }

    public static void uploadImage(Context context,IMImageMessage message,QiuniuUtil.UploadFileCallback ufCallback) {
        // Images go through the "im" token scope.
        QiuniuUtil upFile = new QiuniuUtil(context, message.imageFilePath, QiuniuUtil.UploadType.IMAGE, ufCallback);
        upFile.uploadIM();
    }
    
    public static void uploadAudio(Context context,IMAudioMessage message,QiuniuUtil.UploadFileCallback ufCallback) {
        UploadVoice uv = new UploadVoice(context, message.audioFilePath,ufCallback);
        uv.upload();
    }
    
    //今天已记录过则返回true，否则记录当前时间并返回false
    public static boolean isWelcomeToday(Context context,int working) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is suffixed with working, so each value keeps its own day stamp.
        long updateTime = preferences.getLong("imWelocomTime"+working, 0);
        if (CommonUtil.isToday(updateTime)) {
            return true;
        } else {
            // Stamps the time only when it is not already today, so the first call each day
            // returns false and later calls return true.
            preferences.edit().putLong("imWelocomTime"+working, System.currentTimeMillis()).commit();
            return false;
        }
    }

}
