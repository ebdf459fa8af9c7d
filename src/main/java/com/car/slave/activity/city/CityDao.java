/*
 * Loads the city list bundled in the city.json asset and groups cities by their py value, then
 * sorts the groups by CityLetter's own ordering. There is one shared instance, and each
 * shareInstance call points it at the application context.
 */
package com.car.slave.activity.city;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表，读随应用发布的 assets/city.json（id、name、py）
 */
public class CityDao {

	private static final String CITY_FILE = "city.json";

	private static CityDao sInstance;

	private Context context;

	public static synchronized CityDao shareInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CityDao();
		}
		sInstance.context = context.getApplicationContext();
		return sInstance;
	}

	/**
	 * 按拼音首字母分组，字母升序
	 */
	public List<CityLetter> fetchCityLetters() {
		List<CityLetter> letters = new ArrayList<CityLetter>();
		try {
			// Any read or parse error ends the loop early. The groups built so far are still
			// sorted and returned, so a failure gives a partial or empty list.
			JSONArray array = new JSONArray(readFile());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CityLetter letter = new CityLetter(obj.getString("py"));
				// indexOf relies on CityLetter.equals to find an existing group for the same py
				// value, so a group is added only for the first city with that value.
				int index = letters.indexOf(letter);
				if (index < 0) {
					letters.add(letter);
				} else {
					letter = letters.get(index);
				}
				letter.addCity(new City(obj.optString("id"), obj.getString("name")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(letters);
		return letters;
	}

	private String readFile() throws Exception {
		InputStream in = context.getAssets().open(CITY_FILE);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
			// across two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
