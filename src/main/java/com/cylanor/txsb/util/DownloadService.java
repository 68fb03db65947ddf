package com.cylanor.txsb.util;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.cylanor.txsb.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra downloadUrl、version）到下载目录，完成后请求系统安装
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File apk = new File(App.getDownloadDir(), "txsb_"
				+ intent.getStringExtra("version") + ".apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					intent.getStringExtra("downloadUrl")).openConnection();
			byte[] data = Network.readAll(conn.getInputStream());
			conn.disconnect();
			FileOutputStream out = new FileOutputStream(apk);
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			apk.delete();
			App.ToastShow(getApplicationContext(), "下载失败");
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
