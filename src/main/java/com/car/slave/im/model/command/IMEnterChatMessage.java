/*
 * Announces entering the chat window; the body is an empty JSON object, so only the
 * CMD_USER_ENTER_CHAT_WINDOW code carries meaning.
 */
package com.car.slave.im.model.command;

import com.car.slave.im.util.IMTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMEnterChatMessage  extends IMCommandMessage{

	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = new HashMap<String, String>();
		return IMTool.getIoBuffer(CMD_USER_ENTER_CHAT_WINDOW, new JSONObject(map).toString());
	}

}
