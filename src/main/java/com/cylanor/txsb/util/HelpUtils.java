package com.cylanor.txsb.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cylanor.txsb.base.App;
import com.cylanor.txsb.bean.ScanHistoryData;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class HelpUtils {

	/** 修改 time 时保存的记录，成功返回 true */
	public static boolean updateWords(Context context, String name, String words,
			String time, String remark) {
		ScanHistoryData data = findByTime(context, time);
		if (data == null) {
			return false;
		}
		data.setName(name);
		data.setWord(words);
		data.setRemark(remark);
		return save(context, data);
	}

	/** 设置 time 时保存的记录的收藏状态，成功返回 true */
	public static boolean collectionWords(Context context, String time, int collection) {
		ScanHistoryData data = findByTime(context, time);
		if (data == null) {
			return false;
		}
		data.setCollection(collection);
		return save(context, data);
	}

	private static ScanHistoryData findByTime(Context context, String time) {
		try {
			return App.getDataBase(context).findFirst(
					Selector.from(ScanHistoryData.class).where(ScanHistoryData.TIME, "=", time)
							.orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean save(Context context, ScanHistoryData data) {
		try {
			App.getDataBase(context).saveOrUpdate(data);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 复制到剪切板 */
	public static void Copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 通过系统分享文字 */
	public static void ShareToFriend(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void showKeyboard(EditText editText, Context context) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 按 lines 中各行的长度把连在一起的文字重新分行 */
	public static String GetTextLineByArray(String text, String[] lines) {
		if (lines == null) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (String line : lines) {
			if (line == null || start >= text.length()) {
				continue;
			}
			int end = Math.min(text.length(), start + line.length());
			sb.append(text, start, end).append("\n");
			start = end;
		}
		return sb.append(text.substring(start)).toString().trim();
	}
}
