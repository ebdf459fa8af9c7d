/*
 * Moves chat data between the socket streams and the local store. For sending, processSendMessage
 * takes the next queued message from IMClient and dispatches by class: command messages are
 * written raw, while user messages are saved through IMMessageManager and then written, with
 * images and audio uploaded first when they have no URL yet. For receiving, processReadMessage
 * uses a 6-byte header to read the exact payload, then routes it by tag to a broadcast or to a
 * handler that parses the JSON, saves, broadcasts and, for chat messages, sends an ack.
 */
package com.car.slave.im;

import android.content.Context;
import android.text.TextUtils;

import com.car.slave.im.model.IMMessage;
import com.car.slave.im.model.command.IMAckMessage;
import com.car.slave.im.model.command.IMCommandMessage;
import com.car.slave.im.model.command.IMShareMessage;
import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.im.model.user.IMShareResultMessage;
import com.car.slave.im.model.user.IMShareTypeResultMessage;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.model.user.IMWelcomeMessage;
import com.car.slave.im.receiver.IMLoginReceiver;
import com.car.slave.im.receiver.IMMessageReceiver;
import com.car.slave.im.receiver.IMNotificationReceiver;
import com.car.slave.im.receiver.IMServiceStateReceiver;
import com.car.slave.im.util.IMTool;
import com.car.slave.im.util.QiuniuUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class IMProcessMessage {

    /**
     * A null result writes nothing; the writer thread's loop simply calls again.
     */
    public static void processSendMessage(final Context context, final OutputStream os) throws InterruptedException, IOException {
        IMMessage message = IMClient.shareInstance().getSendMessage(context);
        if (message != null) {
            if (message instanceof IMUserMessage) {
                sendUserMessage(context, os, (IMUserMessage) message);
            } else if (message instanceof IMCommandMessage) {
                sendCommandMessage(context, os, (IMCommandMessage) message);
            }
        }
    }

    /**
     * A user message of any class not tested here is dropped without being written or saved.
     */
    private static void sendUserMessage(final Context context, final OutputStream os, IMUserMessage message) throws IOException {
        if (message instanceof IMTextMessage) {
            writeTextMessage(context, os, (IMTextMessage) message);
        } else if (message instanceof IMImageMessage) {
            writeImageMessage(context, os, (IMImageMessage) message);
        } else if (message instanceof IMAudioMessage) {
            writeAudioMessage(context, os, (IMAudioMessage) message);
        } else if (message instanceof IMShareResultMessage) {
            writeShareMessage(context, os, (IMShareResultMessage) message);
        } else if (message instanceof IMShareTypeResultMessage) {
            writeShareTypeMessage(context, os, (IMShareTypeResultMessage) message);
        }
    }

    /**
     * The IOException is passed up, which ends the writer thread's loop in IMService.
     */
    private static void sendCommandMessage(final Context context, final OutputStream os, IMCommandMessage message) throws IOException {
        try {
            os.write(message.getSendBuffer());
        } catch (IOException e) {
            throw e;
        }
    }

    private static void writeTextMessage(Context context, OutputStream os, final IMTextMessage textMessage) {
        writeMessage(context, os, textMessage);
    }

    private static void writeImageMessage(final Context context, final OutputStream os, final IMImageMessage imageMessage) {
        // Upload happens only when no URL is set, so a message resent after a successful upload is
        // written straight away.
        if (!TextUtils.isEmpty(imageMessage.imageFileUrl)) {
            writeMessage(context, os, imageMessage);
        } else {
            // The message is written from the upload callback; on failure it is marked failed, so
            // writeMessage only saves it and skips the socket write.
            IMTool.uploadImage(context, imageMessage, new QiuniuUtil.UploadFileCallback() {
                @Override
                public void uploadResult(boolean isSuccess, String fileUrl) {
                    imageMessage.imageFileUrl = fileUrl;
                    if (!isSuccess) imageMessage.sentStatus = IMUserMessage.STATUS_FAILURE;
                    writeMessage(context, os, imageMessage);
                }
            });
        }
    }

    private static void writeAudioMessage(final Context context, final OutputStream os, final IMAudioMessage audioMessage) {
        if (!TextUtils.isEmpty(audioMessage.audioFileUrl)) {
            writeMessage(context, os, audioMessage);
        } else {
            // Same flow as images: a failed upload marks the message failed and writeMessage
            // stores it without sending.
            IMTool.uploadAudio(context, audioMessage, new QiuniuUtil.UploadFileCallback() {
                @Override
                public void uploadResult(boolean isSuccess, String fileUrl) {
                    audioMessage.audioFileUrl = fileUrl;
                    if (!isSuccess) audioMessage.sentStatus = IMUserMessage.STATUS_FAILURE;
                    writeMessage(context, os, audioMessage);
                }
            });
        }
    }

    /**
     * Write errors are caught here and only mark the message failed; it is saved and broadcast
     * only when isRecord is true.
     */
    private static void writeShareMessage(Context context, OutputStream os, IMShareResultMessage shareResultMessage) {
        try {
            os.write(shareResultMessage.getSendBuffer());
        } catch (IOException e) {
            e.printStackTrace();
            shareResultMessage.sentStatus = IMUserMessage.STATUS_FAILURE;
        }
        if (shareResultMessage.isRecord()) {
            IMMessageManager.shareInstance(context).saveMessage(context, shareResultMessage);
            IMMessageReceiver.postReceiveMessageBroadcast(context, shareResultMessage);
        }
    }

    private static void writeShareTypeMessage(Context context, OutputStream os, IMShareTypeResultMessage shareTypeResultMessage) {
        try {
            os.write(shareTypeResultMessage.getSendBuffer());
        } catch (IOException e) {
            e.printStackTrace();
            shareTypeResultMessage.sentStatus = IMUserMessage.STATUS_FAILURE;
        }
        // The message is broadcast whether or not the write worked, but it is never saved to the
        // database.
        IMMessageReceiver.postReceiveMessageBroadcast(context, shareTypeResultMessage);
    }

    private static void writeMessage(Context context, OutputStream os, IMUserMessage message) {
        // 先保存再写出：服务器的确认可能紧接着到达，保存不能盖掉它
        IMMessageManager.shareInstance(context).saveMessage(context, message);
        try {
            // A message already marked failed, for example after a failed upload, is kept in
            // storage but not sent.
            if (message.sentStatus != IMUserMessage.STATUS_FAILURE)
                os.write(message.getSendBuffer());
        } catch (Exception e) {
            // Any write error is swallowed here, so the writer thread keeps running; the second
            // save updates the row inserted above, and the broadcast lets listeners show the
            // failure.
            message.sentStatus = IMUserMessage.STATUS_FAILURE;
            IMMessageManager.shareInstance(context).saveMessage(context, message);
            IMMessageReceiver.postReceiveMessageBroadcast(context, message);
        }
    }

    /**
     * 解析消息
     */
    public static void processReadMessage(Context context, byte[] headBuffer, InputStream is) throws IOException {
        // Bytes 0-1 of the header hold the total frame length including the header, and bytes 4-5
        // hold the command tag; bytes 2-3 are not read here.
        if (headBuffer == null || headBuffer.length < 6) {
            return;
        }
        // The length field counts the 6 header bytes: a value of 26 gives a 20-byte payload, 6
        // gives an empty one, and anything below 6 throws, which ends the reader thread.
        int contentLength = IMTool.bufferToInt(new byte[]{headBuffer[0], headBuffer[1]}) - 6;
        int tag = IMTool.bufferToInt(new byte[]{headBuffer[4], headBuffer[5]});
        if (contentLength < 0) {
            throw new IOException("Invalid message length: " + contentLength);
        }
        byte[] buffer = new byte[contentLength];
        DataInputStream dis = new DataInputStream(is);
        // Blocks until the whole payload has arrived, and throws EOFException if the stream ends
        // first, so the next frame always starts on a header.
        dis.readFully(buffer);
        // Decoded with the platform default charset rather than a fixed one.
        String content = new String(buffer, Charset.defaultCharset());
        IMTool.print("len=" + contentLength + ";code=" + tag + ";content=" + content);
        // A tag matching none of these branches is still fully read and then ignored, which keeps
        // the stream aligned.
        if (tag == IMMessage.CMD_USER_LOGIN) { //登陆成功
            IMLoginReceiver.postLoginBroadcast(context, content);
        } else if (tag == IMMessage.CMD_USER_KICK_USER_NOTIFY) { //已在别处登陆
            IMNotificationReceiver.postOtherLoginBroadcast(context, content);
        } else if (tag == IMMessage.CMD_USER_CHAT_MSG) { //普通消息
            processServiceMessage(context, content);
        } else if (tag == IMMessage.CMD_USER_CHAT_MSG_ACK) { //ACK确认接受收到
            processAckMessage(context, content);
        } else if (tag == IMMessage.CMD_USER_ENTER_CHAT_WINDOW) { //欢迎信息
            processWelcomeMessage(context, content);
        } else if (tag == IMMessage.CMD_SHARE) { //分享消息
            processShareMessage(context, content);
        } else if (tag == IMMessage.CMD_USER_CHANGE_SERVICE) { //切换客服成功失败
            IMServiceStateReceiver.postChangeServiceResultBroadcast(context, content);
        } else if (tag == IMMessage.CMD_USER_INPUT_STATE) { //客服正在输入
            IMServiceStateReceiver.postServiceInputingBroadcast(context);
        }

    }

    /**
     * 处理用户消息回复
     */
    private static void processServiceMessage(Context context, String content) {
        // If parsing returns null, nothing is stored, broadcast or acknowledged.
        IMUserMessage message = IMUserMessage.jsonToUserMessage(context, content);
        if (message != null) {
            //获取消息成功后修改消息已读状态
            if (!IMClient.shareInstance().isMessageNotification())
                message.markReadStatus();
            //服务卡片消息不保存
            if (!(message instanceof IMServiceCardMessage)) {
                IMMessageManager.shareInstance(context).saveMessage(context, message);
            }
            //是否是消息提知
            boolean read;
            // In notification mode the message goes to the notification receiver and is acked as
            // unread; otherwise it goes to the chat receiver and is acked as read.
            if (IMClient.shareInstance().isMessageNotification()) {
                IMNotificationReceiver.postNotificaterBroadcast(context, message);
                read = false;
            } else {
                IMMessageReceiver.postReceiveMessageBroadcast(context, message);
                read = true;
            }
            // The ack is handed to IMClient for sending, not written to the socket here.
            IMClient.shareInstance().sendCommandMessage(new IMAckMessage(message, read));
        }
    }

    /**
     * 处理发送消息ACK
     */
    private static void processAckMessage(Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);
            // optString gives an empty string for a missing key, so the update then matches no row
            // and the broadcast below can carry null.
            String msgId = json.optString("msg_id");
            String create_time = json.optString("create_time");
            // The row is updated before it is read back, so the broadcast carries the arrived
            // status and the server's createTime.
            IMMessageManager.shareInstance(context).updateMessageStateById(context, msgId, create_time);
            IMMessageReceiver.postSendMessageResultBroadcast(context, IMMessageManager.shareInstance(context).getMessageById(context, msgId));
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * 处理欢迎信息
     */
    private static void processWelcomeMessage(Context context, String content) {
        IMWelcomeMessage message = IMWelcomeMessage.jsonWelcomeToMessage(context, content);
        if (message != null) {
            message.markReadStatus();
            // Broadcast and saved only when IMTool.isWelcomeToday returns false for
            // message.working; otherwise the message is dropped.
            if (!IMTool.isWelcomeToday(context, message.working)) {
                IMMessageReceiver.postReceiveMessageBroadcast(context, message);
                IMMessageManager.shareInstance(context).saveMessage(context, message);
            }
        }
    }

    /**
     * 处理分享消息
     */
    private static void processShareMessage(Context context, String content) {
        IMShareMessage message = IMShareMessage.parserFromJson(content);
        if (message != null) {
            // Share messages are only broadcast, never stored.
            IMMessageReceiver.postReceiveShareMessageBroadcast(context, message);
        }
    }
}
