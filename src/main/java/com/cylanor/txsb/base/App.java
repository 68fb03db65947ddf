package com.cylanor.txsb.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cylanor.txsb.util.Network;
import com.lidroid.xutils.DbUtils;

import org.json.JSONObject;

import java.io.File;

public class App extends Application {

	/** 当前识别类型：0物品 1植物 2汽车 3动物 4菜品 5文字 6果蔬 */
	public static int SCAN_TYPE = 0;
	/** 是否显示广告及评价入口 */
	public static boolean isShowAd = true;

	private static final String SETTINGS = "settings";
	private static final String TOKEN_URL = "http://recognition.example/oauth/2.0/token"
			+ "?grant_type=client_credentials&client_id=YOUR_API_KEY&client_secret=YOUR_SECRET_KEY";

	private static App instance;
	private DbUtils db;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** 应用唯一的数据库 */
	public static DbUtils getDataBase(Context context) {
		App app = (App) context.getApplicationContext();
		if (app.db == null) {
			app.db = DbUtils.create(app, "txsb.db");
		}
		return app.db;
	}

	public static void ToastShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 应用图片的保存目录，清除缓存时清空 */
	public static String getSdCardPath(Context context) {
		File dir = new File(context.getExternalFilesDir(null), "images");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 拍照图片和更新包的下载目录 */
	public static String getDownloadDir() {
		return getSdCardPath(instance);
	}

	/** 识图接口的 access_token，过期前从设置中取 */
	public static String getTXToken(Context context) {
		SharedPreferences sp = settings(context);
		String token = sp.getString("token", "");
		if (token.equals("") || sp.getLong("token_expires", 0) < System.currentTimeMillis()) {
			try {
				JSONObject object = new JSONObject(Network.executeHttpGet(TOKEN_URL));
				token = object.getString("access_token");
				sp.edit().putString("token", token)
						.putLong("token_expires", System.currentTimeMillis()
								+ object.getLong("expires_in") * 1000).apply();
			} catch (Exception e) {
				e.printStackTrace();
				token = "";
			}
		}
		return token;
	}

	/** 识别前是否灰度化图片 */
	public static boolean getHuiduImg(Context context) {
		return settings(context).getBoolean("huidu", false);
	}

	public static void setSupportVersion(Context context, String value) {
		settings(context).edit().putString("support_version", value).apply();
	}

	public static void setOpenparm(Context context, String value) {
		settings(context).edit().putString("openparm", value).apply();
	}

	public static void setBDRemind(Context context, String value) {
		settings(context).edit().putString("bd_remind", value).apply();
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}
}
