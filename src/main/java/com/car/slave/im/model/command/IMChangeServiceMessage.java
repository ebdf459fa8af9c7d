/*
 * Asks to switch to another service account: the given ID is sent as "service_uin" in a JSON body
 * tagged CMD_USER_CHANGE_SERVICE.
 */
package com.car.slave.im.model.command;

import com.car.slave.im.util.IMTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMChangeServiceMessage extends IMCommandMessage{
	public String serviceId;
	public IMChangeServiceMessage(String serviceId){
		this.serviceId = serviceId;
	}
	
	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("service_uin", serviceId);
		return IMTool.getIoBuffer(CMD_USER_CHANGE_SERVICE, new JSONObject(map).toString());
	}

}
