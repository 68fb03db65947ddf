package com.cylanor.txsb.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

	private static final int TIMEOUT = 15000;

	/** GET 请求，返回响应内容，失败返回 null */
	public static String executeHttpGet(String url) {
		return execute(url, null);
	}

	/** 以表单方式 POST，返回响应内容，失败返回 null */
	public static String executeHttpPost(String url, String form) {
		return execute(url, form);
	}

	private static String execute(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 读取版本文件：每行一项，依次为版本号、安装包地址、更新内容、支持版本、打开参数、提醒。
	 * Result 为 "1" 时 versionInfo 有值，任何失败 Result 为 "0"。
	 */
	public static Bundle getSoftVersion(String url) {
		Bundle bundle = new Bundle();
		String body = executeHttpGet(url);
		String[] lines = body == null ? new String[0] : body.trim().split("\\s*\n\\s*");
		if (lines.length < 3) {
			bundle.putString("Result", "0");
		} else {
			bundle.putString("Result", "1");
			bundle.putStringArray("versionInfo", lines);
		}
		return bundle;
	}
}
