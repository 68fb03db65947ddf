package com.cylanor.txsb.util;

import com.cylanor.txsb.bean.ResutlBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonUtil {

	/**
	 * 解析识图接口的 JSON。物品（0）的名称在 keyword，菜品（4）的置信度在 probability，
	 * 汽车（2）带年份，菜品带卡路里。null、错误信息或无法解析时返回空列表。
	 */
	public static ArrayList<ResutlBean> GetByJson(String json, int type) {
		ArrayList<ResutlBean> list = new ArrayList<ResutlBean>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ResutlBean bean = new ResutlBean();
				bean.setType(type);
				bean.setName(item.getString(type == 0 ? "keyword" : "name"));
				bean.setScore(item.getString(type == 4 ? "probability" : "score"));
				bean.setYear(item.optString("year"));
				bean.setCalorie(item.optString("calorie"));
				JSONObject baike = item.optJSONObject("baike_info");
				if (baike != null) {
					bean.setBaike_url(baike.optString("baike_url"));
					bean.setImage_url(baike.optString("image_url"));
					bean.setDescription(baike.optString("description"));
				}
				list.add(bean);
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}
}
