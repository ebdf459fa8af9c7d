/*
 * Login request: the constructor stores the user's identity, credentials, profile and location
 * strings, and getSendBuffer copies them into a flat JSON object sent with CMD_USER_LOGIN. Every
 * value goes out as a string, including the numeric client type.
 */
package com.car.slave.im.model.command;

import com.car.slave.im.util.IMTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMLoginMessage extends IMCommandMessage{

	public String uin;
	public String token;
	/**
	 * Fixed at 2 for every login built by this class; sent as "client_type".
	 */
	public int clientType = 2;
	public String clientId;
	public String clientVer;
	
	public String nick;
	public String pic;
	public String latitude;
	public String location;
	public String city;
	public String district;
	public String address;
	public String channel;
	
	/**
	 * The area argument is kept in district and sent back out under the "area" key.
	 */
	public IMLoginMessage(String uin, String token,
			String clientId, String nick, String pic, String latitude,
			String location, String city, String area, String address, String clientVer, String channel){

		this.uin = uin;
		this.token = token;
		this.clientId = clientId;
	
		this.nick = nick;
		this.pic = pic;
		this.latitude = latitude;
		this.location = location;
		this.city = city;
		this.district = area;
		this.address = address;
		this.clientVer = clientVer;
		this.channel = channel;
	}
	
	@Override
	public byte[] getSendBuffer() {
		// Keys use the wire names (snake_case such as client_id), not the field names.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uin", uin);
		map.put("nick", nick);
		map.put("pic", pic);
		map.put("latitude", latitude);
		map.put("location", location);
		map.put("city", city);
		map.put("area", district);
		map.put("address", address);
		
		map.put("token", token);
		map.put("client_type", String.valueOf(clientType));
		map.put("client_id", clientId);
		map.put("client_ver", clientVer);
		map.put("channel", channel);
		
		return IMTool.getIoBuffer(CMD_USER_LOGIN, new JSONObject(map).toString());
	}

}
