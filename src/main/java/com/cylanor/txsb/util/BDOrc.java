package com.cylanor.txsb.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class BDOrc {

	/** 取文字识别 JSON 中 words_result 的文字，每项一行 */
	public static String getStringByBDjson(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("words_result");
			for (int i = 0; i < array.length(); i++) {
				if (i > 0) {
					sb.append("\n");
				}
				sb.append(array.getJSONObject(i).getString("words"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
