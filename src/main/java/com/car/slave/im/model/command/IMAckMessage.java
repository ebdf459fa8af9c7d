/*
 * Builds the receipt the client sends for a received chat message: it echoes that message's ID and
 * creation time and reports push and read state as JSON under CMD_USER_CHAT_MSG_NOTIFY.
 */
package com.car.slave.im.model.command;

import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.util.IMTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMAckMessage extends IMCommandMessage {
	private IMUserMessage userMessage;
	private String pushStatus;
	private String readStatus;

	public IMAckMessage(IMUserMessage userMessage, boolean read) {
		this.userMessage = userMessage;
		// Push status is "1" either way; only read status differs, "1" when read and "0"
		// otherwise.
		if (read) {
			this.pushStatus = "1";
			this.readStatus = "1";
		} else {
			this.pushStatus = "1";
			this.readStatus = "0";
		}
	}

	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg_id", userMessage.messageId);
		map.put("create_time", String.valueOf(userMessage.createTime));
		map.put("push_status", pushStatus);
		map.put("read_status", readStatus);

		return IMTool.getIoBuffer(CMD_USER_CHAT_MSG_NOTIFY,
				new JSONObject(map).toString());
	}
}
