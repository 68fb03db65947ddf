package com.cylanor.txsb.util;

import android.util.Base64;

import com.cylanor.txsb.bean.ResutlBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpMyRequst {

	private static final String SHIBIE_URL = "http://recognition.example/rest/2.0/image-classify/";
	/** 下标为 App.SCAN_TYPE，文字识别（5）走 OCR 服务 */
	private static final String[] SHIBIE_PATH = { "v2/advanced_general", "v1/plant",
			"v1/car", "v1/animal", "v2/dish", null, "v1/classify/ingredient" };
	private static final String PAIHANG_URL = "http://stats.example/AIScanGetData?type=";

	/** 上传图片识别，返回识别接口的 JSON，失败返回 null */
	public static String getBDShiBie(String token, int type, String imagePath) {
		try {
			String image = Base64.encodeToString(
					Network.readAll(new FileInputStream(new File(imagePath))),
					Base64.NO_WRAP);
			return Network.executeHttpPost(SHIBIE_URL + SHIBIE_PATH[type]
					+ "?access_token=" + token,
					"image=" + URLEncoder.encode(image, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 某类型的排行榜，按识别次数从多到少，失败返回空列表 */
	public static ArrayList<ResutlBean> getPaiHangB(int type) {
		ArrayList<ResutlBean> list = new ArrayList<ResutlBean>();
		try {
			JSONArray array = new JSONArray(Network.executeHttpGet(PAIHANG_URL + type));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ResutlBean bean = new ResutlBean();
				bean.setName(item.getString("name"));
				bean.setCount(item.getInt("count"));
				bean.setYear(item.optString("year"));
				bean.setCalorie(item.optString("calorie"));
				bean.setType(item.optInt("type", type));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}
}
