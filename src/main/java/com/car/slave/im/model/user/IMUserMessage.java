/*
 * Models one chat message between the user and a service agent, built in one of three ways:
 * locally for sending, from a received JSON object, or from a database row. The COLUMN_ constants
 * are shared by getContentValues and cursorToMessage, so a message written and then read back
 * keeps every stored field. The TYPE_ constants pick the concrete subclass in jsonToUserMessage.
 * Identity rests on messageId plus userId in equals and hashCode. Being Serializable lets the
 * receivers below carry a message as an Intent extra.
 */
package com.car.slave.im.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.car.slave.im.IMClient;
import com.car.slave.im.model.IMMessage;
import com.car.slave.im.util.IMLoginStateUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMUserMessage implements IMMessage, Serializable {
	/** 用户消息的类型常量 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_VOICE = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_SHARE_RESULT = 4;
	public static final int TYPE_SERVICE_CARD = 5;
	public static final int TYPE_BAIKE = 6;
	public static final int TYPE_COUPON = 7;
	public static final int TYPE_MESSAGE_SHARE = 8;
	public static final int TYPE_MESSAGE_SHARE_RESULT = 9;
	
	/** 数据库字段常量 */
	public static final String COLUMN_UESER_ID = "userId";
	public static final String COLUMN_MESSAGE_CONTENT = "messageContent";
	public static final String COLUMN_MESSAGE_TYPE = "messageType";
	public static final String COLUMN_SERVICE_AVATAR = "serivce_avatar";
	public static final String COLUMN_SEND_STATUS = "sendStatus";
	public static final String COLUMN_CREATE_TIME = "createTime";
	public static final String COLUMN_READ_STATUS = "readStatus";
	public static final String COLUMN_UESER_AVATAR = "userAvatar";
	public static final String COLUMN_SERVICE_UIN = "serivce_uin";
	public static final String COLUMN_MESSAGE_ID = "messageId";
	public static final String COLUMN_MESSAGE_DIRECTION = "messageDirction";
	
	/** 消息方向常量 */
	public static final int DIRECTION_SEND = 0;
	public static final int DIRECTION_RECEIVED = 1;
	
	/** 消息发送结果常量 */
	public static final int STATUS_SENDING = 0;
	public static final int STATUS_FAILURE = 1;
	public static final int STATUS_ARRIVED = 2;
	
	/** 消息类型 */
	public int type;
	
	/** 发送者uin(消息的使用者,即是用户自己的uin) */
	public String userId;
	
	/** 发送者头像地址(消息的使用者,即是用户自己的头像) */
	public String userAvatar;
	
	/** 接收者uin(聊天的使用者,即是客服的uin) */
	public String serviceUin;
	
	/** 接收者头像地址(聊天的使用者,即是客服的头像) */
	public String serivceAvatar;
	
	/** 发送/接收结果 */
	public int sentStatus;
	/**
	 * Read status is private: it starts at 0 and becomes 1 only through markReadStatus. Otherwise
	 * it is loaded from and saved to the readStatus column.
	 */
	private int readStatus;
	
	/** 信息创建时间 */
	public long createTime;
	
	/** 消息iD */
	public String messageId;
	
	/** Json 内容 */
	public String messageContent;
	
	/** 消息方向 */
	public int direction = DIRECTION_SEND;

	public IMUserMessage() {}
	
	/**
	 * Outgoing message: serviceUin, serivceAvatar and messageContent stay null here. sentStatus
	 * keeps its default 0, which equals STATUS_SENDING.
	 */
	public IMUserMessage(Context context, int messageType) {
		direction = DIRECTION_SEND;
		this.userId = IMLoginStateUtil.getUin(context);
		this.userAvatar = IMLoginStateUtil.getAvatar(context);
		this.createTime = System.currentTimeMillis();
		this.messageId = getAutoMessageid();
		this.type = messageType;
	}
	
	/**
	 * Incoming message: the opt getters return defaults instead of throwing, so a missing "type"
	 * or "time" becomes 0 and a missing string key becomes an empty string. userAvatar, sentStatus
	 * and readStatus keep their defaults.
	 */
	public IMUserMessage(Context context, JSONObject json) {
		this.direction = DIRECTION_RECEIVED;
		this.userId = IMClient.shareInstance().getUin(context);
		this.type = json.optInt("type");
		this.serviceUin = json.optString("admin_id");
		this.serivceAvatar = json.optString("admin_avatar");
		this.messageId = json.optString("msg_id");
		this.messageContent = json.optString("content");
		this.createTime = json.optLong("time");
	}
	
	/** 标记该消息为已读消息 */
	public void markReadStatus() {
		this.readStatus = 1;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof IMUserMessage) {
			
			IMUserMessage dest = (IMUserMessage) o;
			// Two messages are equal when both messageId and userId match; type, content and time
			// are ignored.
			if (this.messageId.equals(dest.messageId) && this.userId.equals(dest.userId)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the concatenation so equal messages share a hash; for example, messageId "5" with
		// userId "12" hashes the string "512".
		return (this.messageId + this.userId).hashCode();
	}
	
	@Override
	public String toString() {
		
		return this.messageId;
	}
	
	public Map<String, String> getJsonMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg_id", messageId);
		map.put("type", String.valueOf(type));
		return map;
	}
	
	/** 将消息放入缓存字段 */
	public void cursorToMessage(Cursor cursor) {
		// Columns are read in order. If any read throws, the exception is printed: fields read
		// before it hold the row's values and later ones keep their old values.
		try {
			this.type = cursor.getInt(cursor.getColumnIndex(COLUMN_MESSAGE_TYPE));
			this.userId = cursor.getString(cursor.getColumnIndex(COLUMN_UESER_ID));
			this.userAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_UESER_AVATAR));
			this.serviceUin = cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_UIN));
			this.serivceAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_AVATAR));
			this.messageId = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ID));
			this.messageContent = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_CONTENT));
			this.direction = cursor.getInt(cursor.getColumnIndex(COLUMN_MESSAGE_DIRECTION));
			this.sentStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_STATUS));
			this.readStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_READ_STATUS));
			this.createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 将消息字段转换为数据库存储的值 */
	public ContentValues getContentValues() {
		// Stores every persisted field under the same column names cursorToMessage reads, so the
		// two stay in step.
		ContentValues cv = new ContentValues();
		
		cv.put(COLUMN_UESER_ID, this.userId);
		cv.put(COLUMN_UESER_AVATAR, this.userAvatar);
		cv.put(COLUMN_SERVICE_UIN, this.serviceUin);
		cv.put(COLUMN_SERVICE_AVATAR, this.serivceAvatar);
		cv.put(COLUMN_MESSAGE_ID, this.messageId);
		cv.put(COLUMN_MESSAGE_CONTENT, this.messageContent);
		cv.put(COLUMN_MESSAGE_TYPE, this.type);
		cv.put(COLUMN_MESSAGE_DIRECTION, this.direction);
		cv.put(COLUMN_SEND_STATUS, this.sentStatus);
		cv.put(COLUMN_READ_STATUS, this.readStatus);
		cv.put(COLUMN_CREATE_TIME, this.createTime);
		
		return cv;
	}
	
	public static String getAutoMessageid() {
		// Uses the current time in milliseconds as a decimal string. Two messages created in the
		// same millisecond therefore get the same id and, for the same user, compare equal.
		return String.valueOf(System.currentTimeMillis());
	}
	
	public static IMUserMessage jsonToUserMessage(Context context, String jsonString) {
		IMUserMessage message = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			// Dispatches on "type"; for example, {"type":3} becomes an IMImageMessage through its
			// (Context, JSONObject) constructor. Types 4 and 9, any other number, and a missing
			// type (read as 0) leave message null.
			int type = json.optInt("type");
			if (type == TYPE_TEXT) {// 文本
				message = new IMTextMessage(context, json);
			} else if (type == TYPE_IMAGE) {// 图片
				message = new IMImageMessage(context, json);
			} else if (type == TYPE_VOICE) {// 语音
				message = new IMAudioMessage(context, json);
			} else if (type == TYPE_SERVICE_CARD) {// 名片
				message = new IMServiceCardMessage(context, json);
			} else if (type == TYPE_BAIKE) {// 百科
				message = new IMBaikeMessage(context, json);
			} else if (type == TYPE_COUPON) {// 优惠券
				message = new IMCouponMessage(context, json);
			} else if (type == TYPE_MESSAGE_SHARE) {// 分享任务
				message = new IMShareTypeMessage(context, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
}
